/*
 * Keeps a bubble view as a panel window over whichever activity the lifecycle helper reports, and
 * moves it by dragging and by a snapping animation. The constructor copies sizes and offsets from
 * the builder into one shared WindowManager.LayoutParams, installs the touch listener and
 * registers lifecycle callbacks that call show, hide and dismiss. Dragging and the public update
 * methods all write mX/mY and the layout params, then push them through updateWindow. After
 * dismiss sets isRemove, every update method does nothing until show clears it. On release the
 * view animates to the nearer side edge and reports each frame to the builder's state listener.
 */
package com.zenrevex.core.ui.widget.floatbubble

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import com.zenrevex.core.ui.login.hideSystemUI
import com.zenrevex.core.utils.getNavBarWidth
import com.zenrevex.core.utils.getRealScreenWidth
import com.zenrevex.core.utils.getScreenHeight
import com.zenrevex.core.utils.getScreenWidth

class FloatWindowMg(b: FloatBubble.Builder) {

    /**
     * mX and mY mirror the window's current x and y, and drag deltas are added to them; they are
     * never read back from the layout params.
     */
    private var mX = 0

    private var mY = 0

    /**
     * Overwritten in init with the system's scaled touch slop.
     */
    private var mSlop = 10

    /**
     * Created lazily, and used only when the builder supplies no interpolator.
     */
    private var mDecelerateInterpolator: TimeInterpolator? = null

    /**
     * The running snap animation, if any. It is nulled when it ends, so each release builds a
     * fresh one.
     */
    private var mAnimator: ValueAnimator? = null

    private var mBubble: FloatBubble.Builder = b

    private var mLayoutParams: WindowManager.LayoutParams

    private var mWindowManager: WindowManager

    /**
     * screenWidth is the width used for edge snapping. It is refreshed on system UI visibility
     * changes, because hiding the navigation bar changes the usable width.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    private var curActivity: Activity? = null
    private val lifecycle: FloatLifecycle

    /**
     * The application window token of the activity the bubble was last added to. show compares it
     * to skip adding the view again.
     */
    private var token: IBinder? = null

    /**
     * Set by dismiss and cleared by show. While it is true, updateX, updateY and updateXY return
     * without touching the window.
     */
    private var isRemove = false

    /**
     * The last result of isNavBarLeftSide. Below API N it is never recomputed.
     */
    private var navBarLeftSide = false

    /**
     * Called when the bubble is dragged, or moved after a system UI change.
     */
    private var moveListener: () -> Unit = {}

    init {
        mWindowManager =
            b.mApplicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mLayoutParams = WindowManager.LayoutParams()
        screenWidth = getScreenWidth()
        screenHeight = getScreenHeight()

        lifecycle = FloatLifecycle()
        // The listener reads mLayoutParams and mX only when a touch arrives, so it can be
        // installed before they are filled in.
        initTouchEvent()

        val configuration = ViewConfiguration.get(mBubble.mApplicationContext)
        mSlop = configuration.scaledTouchSlop
        mLayoutParams.width = mBubble.mWidth
        mLayoutParams.height = mBubble.mHeight
        mLayoutParams.gravity = mBubble.gravity
        mX = mBubble.xOffset
        // Called for its side effect: it sets navBarLeftSide before the first snap needs it.
        isNavBarLeftSide()
        // mX keeps the raw offset, while the window itself starts shifted right by the left slide
        // margin.
        mLayoutParams.x = mX + mBubble.mSlideLeftMargin

        mY = mBubble.yOffset
        mLayoutParams.y = mY
        mLayoutParams.format = PixelFormat.RGBA_8888

        // Not focusable and not touch-modal, so the activity keeps key input and touches outside
        // the bubble reach it.
        mLayoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        mLayoutParams.windowAnimations = 0

        lifecycle.init(mBubble.mApplicationContext, mBubble.mShow, mBubble.mActivities)
        lifecycle.setLifecycleListener(object : LifecycleListener {
            override fun onShow(activity: Activity) {
                show(activity)
            }

            override fun onHide() {
                hide()
            }

            override fun onDestroy(activity: Activity) {
            }

            // Going to the desktop removes the window unless the builder allows showing it there.
            override fun onBackToDesktop() {
                if (!mBubble.mDesktopShow) {
                    dismiss()
                }
            }
        })
    }

    /**
     * Attachment waits for a post on the decor view, so the activity's window token exists first.
     * If the view is already attached under the same token, show only makes it visible again.
     */
    fun show(activity: Activity) {
        curActivity = activity
        isRemove = false
        mBubble.mView?.visibility = View.VISIBLE
        val window = activity.window
        val root = window.decorView
        root.post(object : Runnable {
            override fun run() {
                // Without a token the panel cannot be added, so this call gives up and waits for
                // the next show.
                if (root.applicationWindowToken == null) {
                    return
                }
                token = root.applicationWindowToken
                val isAttached =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) mBubble.mView?.isAttachedToWindow == true else true
                if (mLayoutParams.token == token && isAttached && mBubble.mView?.parent != null) {
                    mBubble.mView?.visibility = View.VISIBLE
                    return
                }

                mLayoutParams.token = token //token 持有该window的activity的token
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                try {
                    // The activity window is unfocusable only while the panel is added and the
                    // system UI is hidden. The finally block restores focusability even if addView
                    // throws.
                    activity.window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    )
                    mWindowManager.addView(mBubble.mView, mLayoutParams)
                    activity.hideSystemUI()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                }
                root.setOnSystemUiVisibilityChangeListener { visibility ->
                    val isFullScreen: Boolean = (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) != 0
                    // Only these two exact visibility values update screenWidth. Any other
                    // combination keeps the previous width.
                    when (visibility) {
                        View.SYSTEM_UI_FLAG_VISIBLE -> {
                            screenWidth = getScreenWidth()
                        }
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN -> {
                            screenWidth = getRealScreenWidth()
                        }
                    }
                    // For example, mX 20 with the nav bar on the left and not fullscreen gives the
                    // right margin plus the nav bar width. mX 500 gives the right edge. Any mX
                    // from 0 to 100 otherwise gives -1.
                    val x: Int = when {
                        isNavBarLeftSide() && !isFullScreen && mX < 100 -> {
                            mBubble.mSlideRightMargin + getNavBarWidth()
                        }
                        mX > 100 -> {
                            screenWidth - mBubble.mView!!.width - mBubble.mSlideRightMargin
                        }
                        else -> {
                            -1
                        }
                    }
                    // Only a positive x moves the window, so the -1 case leaves the bubble where
                    // it is.
                    if (x > 0) {
                        updateX(x)
                        moveListener()
                    }
                }


            }
        })
        // Listeners hear "not hidden" at once, before the posted attach has run.
        mBubble.onHideChangedListener.invoke(false)
    }

    /**
     * 判断是否曾经左侧有过虚拟按键
     */
    fun isNavBarLeftSide(): Boolean {
        // The rotation is checked only on API N and above, and ROTATION_270 is taken to mean the
        // nav bar is on the left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val display = mWindowManager.defaultDisplay
            val rotation = display.getRotation()
            navBarLeftSide = Surface.ROTATION_270 == rotation
        }
        return navBarLeftSide
    }

    /**
     * The window stays attached; the view is only set to GONE.
     */
    fun hide() {
        mBubble.mView?.visibility = View.GONE
        curActivity = null
        mBubble.onHideChangedListener.invoke(true)
    }

    /**
     * isRemove is set first, so any snap frames still running stop moving the window.
     */
    fun dismiss() {
        isRemove = true
        hide()
        val isAttached =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) mBubble.mView?.isAttachedToWindow == true else true
        if (isAttached) {
            try {
                mWindowManager.removeView(mBubble.mView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The cast requires mApplicationContext to be an Application, otherwise it throws. The
     * listener is detached before unregistering, so later callbacks find no listener.
     */
    fun destroy() {
        dismiss()
        lifecycle.setLifecycleListener(null)
        (mBubble.mApplicationContext as Application).unregisterActivityLifecycleCallbacks(lifecycle)
        mBubble.mApplicationContext.unregisterReceiver(lifecycle)
    }

    fun getTopActivity(): Activity? {
        return curActivity
    }

    /**
     * Unlike updateXY, this also stores x in the builder's xOffset.
     */
    fun updateX(x: Int) {
        if (isRemove) {
            return
        }
        mBubble.xOffset = x
        mX = mBubble.xOffset
        mLayoutParams.x = mX
        updateWindow()
    }

    fun updateXY(x: Int, y: Int) {
        if (isRemove) {
            return
        }
        mX = x
        mLayoutParams.x = mX
        mY = y
        mLayoutParams.y = mY
        updateWindow()
    }

    /**
     * Also stores y in the builder's yOffset, after the window update.
     */
    fun updateY(y: Int) {
        if (isRemove) {
            return
        }
        mY = y
        mLayoutParams.y = mY
        updateWindow()
        mBubble.yOffset = y
    }

    /**
     * The builder's image position is updated before the layout. Exceptions, such as those from a
     * detached view, are printed and ignored.
     */
    private fun updateWindow() {
        try {
            mBubble.upImagePosition()
            mWindowManager.updateViewLayout(mBubble.mView, mLayoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For example, Screen.width with screenWidth 1080 and ratio 0.5 gives x 540. Any other type
     * scales screenHeight.
     */
    fun updateX(screenType: Int, ratio: Float) {
        updateX(((if (screenType == Screen.width) screenWidth else screenHeight) * ratio).toInt())
    }

    fun updateY(screenType: Int, ratio: Float) {
        updateY(((if (screenType == Screen.width) screenWidth else screenHeight) * ratio).toInt())
    }

    fun onMoveListener(listener:() ->Unit) {
        moveListener = listener
    }

    /**
     * The listener returns true for every event, so the bubble consumes all touches on itself.
     */
    private fun initTouchEvent() {
        mBubble.mView?.setOnTouchListener(object : View.OnTouchListener {
            // lastX and lastY hold the previous event's raw coordinates, so each MOVE adds only
            // the delta.
            var lastX = 0f
            var lastY = 0f
            var newX = 0
            var newY = 0


            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.rawX
                        lastY = event.rawY
                        mLayoutParams.alpha = 1f
                        // A new touch stops any running snap, so the finger takes over from the
                        // animation.
                        cancelAnimator()
                    }
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        // For example, with screenWidth 1080, width 100 and startX 500, 500*2+100
                        // = 1100 > 1080, so the bubble snaps right.
                        val startX = mX
                        val endX: Int
                        // Snap to the nearer horizontal edge
                        if (startX * 2 + v.width > screenWidth) {
                            // With the nav bar on the left, its width is added so the right edge
                            // lands past it.
                            endX =
                                (if (navBarLeftSide) screenWidth + getNavBarWidth() else screenWidth) - v.width - mBubble.mSlideRightMargin
                        } else {
                            endX = mBubble.mSlideLeftMargin
                        }
                        // The flag is true when the target x is under 10, as with a small left
                        // slide margin.
                        mBubble.setPosition(endX < 10)
                        // Read now: the system recycles the event once it is handled.
                        val rawY = event.rawY.toInt()
                        // Each frame goes through updateX, so frames stop having an effect after
                        // dismiss.
                        mAnimator = ObjectAnimator.ofInt(startX, endX)
                        mAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                            override fun onAnimationUpdate(animation: ValueAnimator) {
                                val x = animation.animatedValue as Int
                                updateX(x)
                                // The reported y is the finger's raw y at release, not the
                                // window's y.
                                mBubble.mViewStateListener.invoke(x, rawY)
                            }
                        })
                        startAnimator()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        moveListener()
                        // For example, mX 200 with rawX moving from 300 to 340 gives newX 240.
                        newX = (mX + event.rawX - lastX).toInt()
                        newY = (mY + event.rawY - lastY).toInt()
                        updateXY(
                            newX,
                            newY
                        )
                        mBubble.mViewStateListener.invoke(newX, newY)
                        lastX = event.rawX
                        lastY = event.rawY
                    }
                }
                return true
            }


        })
    }

    /**
     * The default decelerate interpolator is stored in the builder, so later snaps reuse it.
     */
    private fun startAnimator() {
        if (mBubble.mInterpolator == null) {
            if (mDecelerateInterpolator == null) {
                mDecelerateInterpolator = DecelerateInterpolator()
            }
            mBubble.mInterpolator = mDecelerateInterpolator
        }
        mAnimator!!.interpolator = mBubble.mInterpolator
        mAnimator!!.addListener(object : AnimatorListenerAdapter() {
            // Runs on natural end and after cancel, leaving no stale animator for the next
            // release.
            override fun onAnimationEnd(animation: Animator?) {
                mAnimator?.removeAllUpdateListeners()
                mAnimator?.removeAllListeners()
                mAnimator = null
            }
        })
        mAnimator!!.setDuration(mBubble.mDuration).start()
    }

    private fun cancelAnimator() {
        if (mAnimator != null) {
            if (mAnimator!!.isRunning) {
                mAnimator!!.cancel()
            }
        }
    }
}
