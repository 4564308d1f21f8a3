/*
 * Runs one floating bubble with a pop-up menu beside it. initBubble inflates the menu into a
 * PopupWindow, creates the bubble ImageView and passes it through the inner Builder. The Builder's
 * build() wraps the view in a BubbleLayout and stores a FloatWindowMg under a tag in
 * mFloatWindowMgMap. Tapping the bubble places the menu next to it on the top activity's content
 * view, and one shared Timer later closes the menu or restores the resting image on the UI thread.
 * initBubble must run first, because the other members read its lateinit fields and the map it
 * fills.
 */
package com.zenrevex.core.ui.widget.floatbubble

import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.WithOutBubble
import com.zenrevex.core.ui.login.DialogActivity
import com.zenrevex.core.ui.login.DialogBuilder
import com.zenrevex.core.utils.getScreenHeight
import com.zenrevex.core.utils.getScreenWidth
import com.zenrevex.core.utils.isLandScape
import com.zenrevex.core.utils.normalPrefs
import com.zenrevex.core.utils.resDrawable
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.px2dip
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class FloatBubble {
    private val mDefaultTag = "default_float_window_tag"
    private var mBuilder: Builder? = null
    /**
     * Maps each tag to its window manager; it stays null until the first build() and dismiss()
     * sets it back to null.
     */
    private var mFloatWindowMgMap: MutableMap<String, FloatWindowMg>? = null
    /**
     * This is the side the bubble rests on. Builder.setPosition sets it, and peekaboo reads it to
     * pick the left or right resting image.
     */
    var keepLeft = true
    lateinit var ivBubble: ImageView
    lateinit var popMenu: PopupWindow


    /**
     * This builds under the default tag, so a second call throws from build() unless dismiss() or
     * destroy() removed the first window.
     */
    fun initBubble(applicationContext: Context) {
        val layoutInflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val menuView = layoutInflater.inflate(resLayout("pop_menu_"), null)
        popMenu = PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Whenever the menu closes, the bubble goes back to its resting image.
        popMenu.setOnDismissListener { peekaboo() }
        popMenu.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ivBubble = ImageView(applicationContext)
        ivBubble.setImageResource(resDrawable("ic_action_trip_origin2"))
        //手动矫正位置
        var margin = 34
        margin = applicationContext.dip(margin)

        // The bubble starts at the left edge and 30% down the screen, so a 1920 px tall screen
        // gives a yOffset of (1920 * 0.3).toInt() = 576. The negative slide margins let it sit
        // partly past the edge: 34 dp at density 3 is 102 px, so both margins are -102.
        with(applicationContext).setView(ivBubble).setX(Screen.width, 0.0f).setY(Screen.height, 0.3f).setMoveType(-margin, -margin)
            .setMoveStyle(400, BounceInterpolator()).setFilter(false, WithOutBubble::class.java)
            .setDesktopShow(false).setOnHiddenChangeListener { isHide ->
                if (isHide) {

                    if (popMenu.isShowing) {
                        dismissMenu()
                    }
                }
            }.build()
        // The size is set only after build(), because addView inside build() is what gives
        // ivBubble its layout params.
        ivBubble.layoutParams.height = applicationContext.dip(36f)
        ivBubble.layoutParams.width = applicationContext.dip(36f)
        val llMenu = menuView.findViewById<LinearLayout>(resId("ll_menu"))
        val user = menuView.findViewById<TextView>(resId("tv_user"))
        val service = menuView.findViewById<TextView>(resId("tv_service"))
        val gift = menuView.findViewById<TextView>(resId("tv_gift"))
        val rec = menuView.findViewById<TextView>(resId("tv_recommend"))

        // This needs the map entry created by build() just above, so it has to stay after that
        // call.
        onMoveListener {
            if (popMenu.isShowing) {
                dismissMenu()
            }
        }

        // Each menu entry shows only when its preference is true, and missing keys default to
        // false, so the entry stays hidden.
        val isLocationUser = normalPrefs().getBoolean("user_float", false)
        val isService = normalPrefs().getBoolean("service_float", false)
        val isGift = normalPrefs().getBoolean("gift", false)

        val isRec = normalPrefs().getBoolean("recommend", false)
        user.visibility = if (!isLocationUser) {
            View.GONE
        } else {
            View.VISIBLE
        }
        service.visibility = if (isService) {
            View.VISIBLE
        } else {
            View.GONE
        }
        gift.visibility = if (isGift) {
            View.VISIBLE
        } else {
            View.GONE
        }
        rec.visibility = if (isRec) {
            View.VISIBLE
        } else {
            View.GONE
        }
        ivBubble.setOnClickListener({
            val location = IntArray(2)
            ivBubble.getLocationOnScreen(location)

            llMenu.setBackgroundResource(resDrawable("ppball_menu_left"))
            // The bubble's x is changed to dp and checked against 100 dp to choose a side. At
            // density 3, a bubble at 900 px is 300 dp, so the menu opens to its left with the
            // right-pointing background at getScreenWidth() - menuView.width - ivBubble.width.
            // Otherwise the menu opens just right of a left-edge bubble.
            val x = it.context.px2dip(location[0])
            var pHeight = menuView.height
            // menuView has height 0 before its first layout, so 48 dp is used until it has been
            // measured.
            pHeight = if (pHeight == 0) it.context.dip(48) else pHeight
            YLogger.i("$x ${location[0]}")
            val menuX = if (x > 100) {
                llMenu.setBackgroundResource(resDrawable("ppball_menu_right"))
                (getScreenWidth() - menuView.width - ivBubble.width)
            } else {
                ivBubble.width
            }
            // This centres the menu vertically on the bubble: a bubble at y 576 with height 108
            // and a menu of height 144 gives 576 + 54 - 72 = 558. In portrait, MIUI versions 1 to
            // 9 leave out the half-bubble term.
            val y = location[1] + if (isLandScape()) {
                -pHeight / 2 + ivBubble.height / 2
            } else {
                if (YConfig.miuiVersion in 1..9) {

                    -pHeight / 2
                } else {
                    ivBubble.height / 2 - pHeight / 2
                }
            }
            val decorView = currentTopActivity?.findViewById<View>(android.R.id.content) as View
            // A tap toggles the menu. Opening it also starts the auto-close timer and switches the
            // bubble to its active image.
            if (popMenu.isShowing) {
                dismissMenu()
            } else {
                autoOff()
                complete = true
                ivBubble.setImageResource(resDrawable("ic_action_trip_origin"))
                popMenu.showAtLocation(decorView, Gravity.TOP or Gravity.START, menuX, y)
            }
        })

        // Each entry opens its DialogActivity flag through a DialogBuilder on the current top
        // activity.
        user.setOnClickListener({
            DialogBuilder(currentTopActivity).setIntent(DialogActivity.FLAG_USER_CENTER).start()
        })

        service.setOnClickListener({
            DialogBuilder(currentTopActivity).setIntent(DialogActivity.FLAG_SERVICE).start()
        })

        gift.setOnClickListener({
            DialogBuilder(currentTopActivity).setIntent(DialogActivity.FLAG_GIFT).start()
        })
        rec.setOnClickListener({
            DialogBuilder(currentTopActivity).setIntent(DialogActivity.FLAG_RECOMMEND).start()
        })
    }

    /**
     * This is true while the bubble shows its active image. Opening the menu or upImagePosition
     * sets it, and peekaboo clears it.
     */
    var complete = false


    /**
     * The default window is closed and destroyed first, then the map is dropped so a later build()
     * starts empty, and last any pending timer task is cancelled.
     */
    fun dismiss() {
        mFloatWindowMgMap?.get(mDefaultTag)?.dismiss()
        destroy(mDefaultTag)
        mFloatWindowMgMap = null
        stop()
    }

    /**
     * Each call makes a new Builder and keeps it in mBuilder.
     */
    fun with(applicationContext: Context): Builder {
        mBuilder = Builder(applicationContext)
        return mBuilder!!
    }


    /**
     * The class gathers window settings through chained setters. It is inner so that build() can
     * write the outer map and setPosition can set keepLeft.
     */
    inner class Builder {
        var mApplicationContext: Context
        var mView: View? = null
        private var mLayoutId: Int = 0
        var mWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        var mHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        internal var gravity = Gravity.START or Gravity.TOP
        var xOffset: Int = 0
        var yOffset: Int = 0
        var mShow: Boolean = true
        var mActivities: Array<out Class<*>>? = null
        var mSlideLeftMargin: Int = 0
        var mSlideRightMargin: Int = 0
        var mDuration: Long = 300L
        var mInterpolator: TimeInterpolator? = null
        private var mTag = mDefaultTag
        var mDesktopShow: Boolean = false

        var onHideChangedListener: (Boolean) -> Unit = {}
        var mViewStateListener: (oldViewX: Int, oldViewY: Int) -> Unit = { oldViewX, oldViewY ->
        }

        constructor(applicationContext: Context) {
            mApplicationContext = applicationContext
        }

        fun setView(view: View): Builder {
            mView = view
            return this
        }

        fun setView(layoutId: Int): Builder {
            mLayoutId = layoutId
            return this
        }

        fun setWidth(width: Int): Builder {
            mWidth = width
            return this
        }

        fun setHeight(height: Int): Builder {
            mHeight = height
            return this
        }

        fun setX(x: Int): Builder {
            xOffset = x
            return this
        }

        fun setY(y: Int): Builder {
            yOffset = y
            return this
        }

        /**
         * The ratio scales the screen width when screenType equals Screen.width, and the screen
         * height otherwise. For example, 1080 px * 0.5 gives 540.
         */
        fun setX(screenType: Int, ratio: Float): Builder {
            xOffset = ((if (screenType == Screen.width) getScreenWidth() else getScreenHeight()) * ratio).toInt()
            return this
        }

        fun setY(screenType: Int, ratio: Float): Builder {
            yOffset = ((if (screenType == Screen.width) getScreenWidth() else getScreenHeight()) * ratio).toInt()
            return this
        }

        fun setFilter(show: Boolean, vararg activities: Class<*>): Builder {
            mShow = show
            mActivities = activities
            return this
        }

        @JvmOverloads
        fun setMoveType(slideLeftMargin: Int = 0, slideRightMargin: Int = 0): Builder {
            mSlideLeftMargin = slideLeftMargin
            mSlideRightMargin = slideRightMargin
            return this
        }

        fun setMoveStyle(duration: Long, interpolator: TimeInterpolator): Builder {
            mDuration = duration
            mInterpolator = interpolator
            return this
        }

        fun setTag(tag: String): Builder {
            mTag = tag
            return this
        }

        fun setDesktopShow(show: Boolean): Builder {
            mDesktopShow = show
            return this
        }

        fun setViewStateListener(listener: (oldViewX: Int, oldViewY: Int) -> Unit): Builder {
            mViewStateListener = listener
            return this
        }


        fun setOnHiddenChangeListener(listener: (Boolean) -> Unit): Builder {
            onHideChangedListener = listener
            return this
        }

        /**
         * build() fails if the tag is already in the map or if neither a view nor a layout id was
         * set. A layout id is inflated only when no view was given.
         */
        fun build() {
            if (mFloatWindowMgMap == null) mFloatWindowMgMap = HashMap()
            if (mFloatWindowMgMap!!.containsKey(mTag))
                throw IllegalArgumentException("FloatBubble of this tag has been added, Please set a new tag for the new FloatBubble")

            if (mView == null && mLayoutId == 0)
                throw IllegalArgumentException("View has not been set!")
            if (mView == null) {
                val inflater = mApplicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                mView = inflater.inflate(mLayoutId, null)
            }
            // Both a given view and an inflated view are wrapped in a BubbleLayout, and mView then
            // points to the wrapper.
            mView = BubbleLayout(mView?.context).apply { addView(mView) }

            val floatWindowImpl = FloatWindowMg(this)
            mFloatWindowMgMap!!.put(mTag, floatWindowImpl)
        }

        /**
         * This records the resting side, then after the default 3 s restores the matching resting
         * image on the UI thread. It replaces any pending menu auto-close.
         */
        fun setPosition(keepLeft: Boolean) {
            this@FloatBubble.keepLeft = keepLeft
            scheduleTask(object : TimerTask() {
                override fun run() {
                    currentTopActivity?.runOnUiThread { peekaboo() }
                }
            })
        }

        /**
         * The image switches only once, until peekaboo clears complete again.
         */
        fun upImagePosition() {
            if (!complete) {
                complete = true
                ivBubble.setImageResource(resDrawable("ic_action_trip_origin"))
            }
        }
    }

    /**
     * This needs build() to have created the map; the !! throws while the map is null.
     */
    fun onMoveListener(listener: () -> Unit) {
        mFloatWindowMgMap!!.get(mDefaultTag)?.onMoveListener(listener)
    }

    /**
     * Nothing happens when the map is null or the tag is absent.
     */
    @JvmOverloads
    fun destroy(tag: String = mDefaultTag) {
        if (mFloatWindowMgMap != null && mFloatWindowMgMap!!.containsKey(tag)) {
            mFloatWindowMgMap!![tag]!!.destroy()
            mFloatWindowMgMap?.remove(tag)
        }
    }

    /**
     * Only one task is pending at a time, because every scheduleTask call cancels the earlier
     * timer first.
     */
    private var timer: Timer? = null

    private fun stop() {
        timer?.let {
            it.cancel();
            it.purge();
            timer = null
        }
    }

    /**
     * The delay is time * 1000 ms, so the default of 3 gives 3000 ms. A time below 1 leaves a new,
     * idle timer and schedules nothing. The task runs on the Timer thread, which is why callers
     * post their UI work through runOnUiThread.
     */
    fun scheduleTask(task: TimerTask, time: Int = 3) {
        stop()
        if (timer == null)
            timer = Timer()
        if (time < 1) return
        timer?.schedule(task, 1000 * time.toLong())
    }

    /**
     * The open menu closes after 3 s unless another scheduleTask call replaces this task first.
     */
    private fun autoOff() {
        scheduleTask(object : TimerTask() {
            override fun run() {
                currentTopActivity?.runOnUiThread { dismissMenu() }
            }
        })
    }

    internal fun dismissMenu() {
        popMenu.dismiss()
    }

    /**
     * This marks the bubble as resting and shows the image for the side in keepLeft.
     */
    internal fun peekaboo() {
        complete = false
        if (keepLeft) ivBubble.setImageResource(resDrawable("ic_action_trip_origin2"))
        else
            ivBubble.setImageResource(resDrawable("ic_action_trip_origin_r"))
    }

    @JvmOverloads
    fun get(tag: String = mDefaultTag): FloatWindowMg? {
        return mFloatWindowMgMap?.get(tag)
    }

    /**
     * The top activity comes from the default-tag window manager and is null when no window has
     * been built.
     */
    val currentTopActivity: Activity?
        get() = get()?.getTopActivity()
}
