/*
 * Tracks whether the app is foreground or background by counting started activities in a lifecycle
 * callback that track registers. Each transition updates currentState, then invokes the matching
 * callback held by the shared handler, which track's init block sets.
 */
package com.zenrevex.core.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 检测App状态的工具
 */
object AppStateDetect {

    private val handler = AppStateChangeHandler()

    const val STATE_FOREGROUND = 0
    const val STATE_BACKGROUND = 1

    var currentState: Int = STATE_FOREGROUND
        private set

    fun track(application: Application, init: (AppStateChangeHandler.()->Unit)? = null) {
        if (init != null) handler.init()
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {}

            override fun onActivityResumed(activity: Activity?) {}

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

            override fun onActivityDestroyed(activity: Activity?) {}

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

            // Counts activities started but not yet stopped; switching from A to B starts B (count
            // 2) before A stops (count 1), so no background transition fires.
            private var startedActivityCount = 0

            override fun onActivityStarted(activity: Activity?) {
                // Checked before incrementing, so only a start from a count of zero marks entering
                // the foreground.
                if (startedActivityCount == 0) {
                    currentState = STATE_FOREGROUND
                    handler.toForegroundCall?.invoke(activity)
                }
                startedActivityCount++
            }

            override fun onActivityStopped(activity: Activity?) {
                // Decremented before checking, so the stop that brings the count to zero marks the
                // move to background.
                startedActivityCount--
                if (startedActivityCount == 0) {
                    currentState = STATE_BACKGROUND
                    handler.toBackgroundCall?.invoke(activity)
                }
            }
        })
    }

    class AppStateChangeHandler {
        var toForegroundCall: ((Activity?) -> Unit)? = null
        var toBackgroundCall: ((Activity?) -> Unit)? = null

        fun onToForeground(handler: (Activity?) -> Unit) {
            toForegroundCall = handler
        }

        fun onToBackground(handler: (Activity?) -> Unit) {
            toBackgroundCall = handler
        }
    }
}
