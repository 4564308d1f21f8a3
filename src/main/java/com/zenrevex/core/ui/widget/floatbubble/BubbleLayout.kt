/*
 * Wraps children in a FrameLayout so that taps still reach the child views while a drag beyond
 * twice the touch slop is taken over by this layout and its own touch listener.
 * onInterceptTouchEvent records the down position. It also hands the down event to the listener
 * saved by setOnTouchListener, so that listener has a start point even when a child consumes the
 * tap.
 */
package com.zenrevex.core.ui.widget.floatbubble

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * 类FrameLayout的布局，处理拦截事件，主要是为了解决拖拽与点击的冲突
 */
class BubbleLayout(context: Context?): FrameLayout(context!!) {
    private val mSlop: Int
    private var touchListener: OnTouchListener? = null

    private var mDownX = 0F
    private var mDownY =  0F

    init {
        val configuration = ViewConfiguration.get(context)
        mSlop = configuration.scaledTouchSlop
    }

    //事件分发
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            //按下事件不拦截，并且要保存按下时的位置
            MotionEvent.ACTION_DOWN -> {
                mDownX = ev.rawX
                mDownY = ev.rawY
                touchListener?.onTouch(this, ev)
            }

            MotionEvent.ACTION_UP -> {
                val x = ev.rawX
                val y = ev.rawY
                //这里判断mSlop的两倍的原因是为了更灵敏的响应，如果拖拽则不会分发；如果是点击事件抖动了一下拖拽顺滑则分发给子view处理
                if (abs(y - mDownY) < mSlop * 2 && abs(x - mDownX) < mSlop * 2) {
                    return false
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val x = ev.rawX
                val y = ev.rawY
                //移动超出两倍mSlop才拦截，手指稍微移动时不拦截，交给子view处理
                return !(abs(y - mDownY) < mSlop * 2 && abs(x - mDownX) < mSlop * 2)
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        super.setOnTouchListener(l)
        touchListener = l
    }
}
