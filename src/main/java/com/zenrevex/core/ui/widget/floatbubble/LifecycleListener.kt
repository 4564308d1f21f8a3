/*
 * Callbacks from the lifecycle helper that drive showing, hiding and dismissing the bubble.
 */
package com.zenrevex.core.ui.widget.floatbubble

import android.app.Activity

interface LifecycleListener {
    fun onShow(activity: Activity)
    fun onHide()
    fun onDestroy(activity: Activity)
    fun onBackToDesktop()
}
