package com.zenrevex.core.exter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.inter.GameSDKImpl
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.inter.YCrashReport
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.inter.tp.BApp
import com.zenrevex.core.inter.tp.TPSDKImpl
import com.zenrevex.core.ui.ops.AntiAddictionHelper
import com.zenrevex.core.ui.widget.floatbubble.FloatBubble
import com.zenrevex.core.utils.AppStateDetect
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.allPermissions
import com.zenrevex.core.utils.isPermissionGranted
import com.zenrevex.core.utils.normalPrefs
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

/**
 * Application subclass that keeps a creation-ordered stack of live activities, manages a single
 * floating bubble and, unless the third-party SDK takes over, reports game begin and end on
 * foreground and background changes.
 */
open class YYSApplication : BApp() {


    /**
     * Runs at construction, before attachBaseContext and onCreate, so instance is set as early as
     * possible.
     */
    init {
        setInstance(this)
    }

    override fun onCreate() {
        super.onCreate()
        KLog.init(YConfig.isDebug())
        // Registers the callbacks that fill and drain stack, which getCurrentActivity and
        // getMainActivity read.
        setApplication(this)
        // Anti-addiction tracking is skipped when the third-party SDK handles it
        if (!YConfig.isFu() || !TPSDKImpl.isAntiAddictionByTP()) {
            // The blocks below only run while a player is logged in, pairing a begin report on
            // foreground with an end report on background.
            AppStateDetect.track(this) {
                onToBackground {
                    YLogger.d("onToBackground")
                    if (LoginRepository.isLoggedIn) {
                        AntiAddictionHelper.submitGameEnd { }
                    }
                }

                onToForeground { act ->
                    YLogger.d("onToForeground")
                    // act may be null; a null activity or a logged-out state skips the report, and
                    // the helper only gets a WeakReference to the activity.
                    act?.takeIf { LoginRepository.isLoggedIn }
                        ?.let { act -> AntiAddictionHelper.submitGameBegin(WeakReference(act)) }
                }
            }

        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // YCrashReport gets the same base context right after the framework attaches it.
        YCrashReport.attachBaseContext(base)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only an existing bubble is rebuilt, so a configuration change never creates one that was
        // not showing.
        if (bubble == null) {
            return
        }
        // dismissBubble sets bubble to null, which lets the null check in initBubble pass and
        // build a new one, as long as bubble_float is still enabled.
        dismissBubble()
        initBubble()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // This clears every key in normalPrefs, including bubble_float, so a later initBubble
        // falls back to its default of showing.
        normalPrefs().edit().clear().apply()

    }

    override fun onTerminate() {
        super.onTerminate()
        normalPrefs().edit().clear().apply()
    }

    @Synchronized
    fun setApplication(application: Application) {
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // Activities are added in creation order, so index 0 is the oldest live one and
                // the last index is the newest.
                stack.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }


            override fun onActivityStopped(activity: Activity) {


            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {

            }

            // Destroyed activities leave the stack, so it only holds activities between onCreate
            // and onDestroy.
            override fun onActivityDestroyed(activity: Activity?) {
                activity?.let {
                    stack.remove(it)
                }
            }

        })
    }

    companion object {
        private var currentActivity: Activity? = null
        private var mainActivity: Activity? = null
        val stack: ArrayList<Activity> = arrayListOf()
        private var bubble: FloatBubble? = null
        private var bubbleVisible = false
        var instance: YYSApplication? = null
            private set
        var configInited: Boolean = false

        /**
         * 初始化主app,程序入口
         */
        fun initApp(application: Application) {
            // YConfig.init runs in both branches; configInited records only whether every
            // permission in allPermissions was granted at this moment.
            if (application.isPermissionGranted(*allPermissions)) {
                YConfig.init(application)
                configInited = true
            } else {
                YConfig.init(application)
            }

        }

        private fun setInstance(application: YYSApplication) {
            instance = application
        }

        /*    全局上下文
        * */

        fun applicationContext(): Context = instance!!.applicationContext


        fun exit() {
            // Ends the process with status 0.
            exitProcess(0)
        }


        fun setCurrentActivity(act: Activity?) {
            currentActivity = act
        }

        fun getCurrentActivity(): Activity? {
            // Returns the most recently created live activity; with an empty stack this throws
            // IndexOutOfBoundsException instead of returning null.
            return stack[stack.size - 1]
        }

        fun setMainActivity(act: Activity?) {
            mainActivity = act
        }

        fun getMainActivity(): Activity? {
            // Returns the oldest live activity, and also throws when the stack is empty.
            return stack[0]
        }


        fun initBubble() {
            // A missing key counts as true, so the bubble shows unless it was turned off.
            val show = normalPrefs().getBoolean("bubble_float", true)
            if (show && bubble == null) {
                bubble = FloatBubble()
                bubble?.initBubble(GameSDKImpl.instance.appContext)
            }
        }

        fun dismissBubble() {
            bubble?.dismiss()
            bubble = null
        }

    }
}
