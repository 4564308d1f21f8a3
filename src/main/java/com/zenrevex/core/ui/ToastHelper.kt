/*
 * Shows a custom welcome toast near the top of the screen, with a link that runs the caller's
 * switch-account callback. Before showing, it uses reflection to change the toast's internal
 * window flags. A reflection failure is only printed, and the toast still appears.
 */
package com.zenrevex.core.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import org.jetbrains.anko.dip

object ToastHelper {
    fun showLoginSuccessful(mContext: Activity, username: String, switch: Runnable) {
        val inflater = mContext.layoutInflater
        val container = mContext.findViewById<ViewGroup>(resId("ll_toast_root"))
        val layout: View = inflater.inflate(
            resLayout("layout_toast"), container
        )
        val textView = layout.findViewById<TextView>(resId("tv_welcome"))
        textView.text = "欢迎 $username 进入游戏"
        val toast = Toast(YYSApplication.applicationContext())
        val tvSwitch = layout.findViewById<TextView>(resId("tv_change_account"))
        tvSwitch.setOnClickListener(View.OnClickListener {
            switch.run()
        })
        // 8dp is converted to pixels with this activity's density and used as the offset from the
        // top.
        val topHeight = mContext.dip(8)
        toast.setGravity(Gravity.TOP, 0, topHeight)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        try {
            // If the field is missing, getDeclaredField throws and the catch skips the flag
            // change. The flags are assigned rather than or-ed in, so any flags already in mParams
            // are replaced.
            val mTN = getField(toast, "mTN")
            if (mTN != null) {
                val mParams = getField(mTN, "mParams")
                if (mParams is WindowManager.LayoutParams) {
                    mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        toast.show()
    }
}

@Throws(NoSuchFieldException::class, IllegalAccessException::class)
fun getField(o: Any, fieldName: String): Any? {
    // getDeclaredField looks only at the object's runtime class, not its superclasses, and ignores
    // visibility once isAccessible is set.
    val field = o.javaClass.getDeclaredField(fieldName)
    field.isAccessible = true
    return field[o]
}
