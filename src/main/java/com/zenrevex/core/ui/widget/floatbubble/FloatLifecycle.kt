/*
 * Follows every activity in the application and turns resume, pause and destroy events into show,
 * hide, back-to-desktop and destroy calls on one LifecycleListener. needShow decides which
 * activities count, from the class list and showFlag given to init. init must run first: it stores
 * that rule and registers this object for activity callbacks and for close-system-dialogs
 * broadcasts. Events arriving before setLifecycleListener is called are dropped.
 */
package com.zenrevex.core.ui.widget.floatbubble

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler

/**
 * 监听activity生命周期，通知悬浮窗显示或隐藏
 */
class FloatLifecycle: BroadcastReceiver(), Application.ActivityLifecycleCallbacks {

    /**
     * 生命周期回调
     */
    private var mLifecycleListener: LifecycleListener? = null

    //判断当前页面是否要展示
    private var showFlag = false

    //指定暴露给外部的activity
    private var activities: Array<out Class<*>>? = null

    //当前暴露的activity
    private var curActivity: Activity? = null
    private var applicationContext: Context? = null
    private var mHandler: Handler? = null

    /**
     * The context is cast to Application, so any other context type throws. Handler() binds to the
     * calling thread's Looper.
     */
    fun init(application: Context, showFlag: Boolean, activities: Array<out Class<*>>?) {
        applicationContext = application
        this.showFlag = showFlag
        this.activities = activities
        mHandler = Handler()
        //注册activity生命周期，可以指定展示与隐藏
        (application as Application).registerActivityLifecycleCallbacks(this)
        //注册关闭系统对话框的广播
        application.registerReceiver(this, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    fun setLifecycleListener(listener: LifecycleListener?) {
        mLifecycleListener = listener
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    /**
     * 向外暴露页面进入了前台，在外部要进入状态判断，判断应用是不是进入了前台
     * @param activity
     */
    override fun onActivityResumed(activity: Activity) {
        curActivity = activity
        if (needShow(activity)) {
            mLifecycleListener?.onShow(activity)
        } else {
            mLifecycleListener?.onHide()
        }
    }

    /**
     * Pauses of activities that needShow rejects report nothing.
     */
    override fun onActivityPaused(activity: Activity) {
        if (needShow(activity)) {
            mLifecycleListener?.onBackToDesktop()
        }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {
        mLifecycleListener?.onDestroy(activity)
    }

    override fun onReceive(context: Context, intent: Intent) {
    }

    /**
     * 判断当前的activity是否要展示
     * 1.没指定activity同样都返回默认的版本
     * 2.指定activity采用展示的悬浮窗版本
     * 3.指定activity采用隐藏的悬浮窗版本
     */
    private fun needShow(instance: Activity): Boolean {
        // With activities = [A] and showFlag true, A shows and B hides. With showFlag false, A
        // hides and B shows. With no list, every activity shows. isInstance also matches
        // subclasses.
        if (activities == null) {
            return true
        }
        for (activity in activities!!) {
            if (activity.isInstance(instance)) {
                return showFlag
            }
        }
        return !showFlag
    }
}
