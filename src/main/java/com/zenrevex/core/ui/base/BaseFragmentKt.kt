/*
 * Gives any Activity a one-call loading dialog that is not cancelled by outside touches and uses
 * the same style as BaseFragment.
 */
@file:JvmName("BaseFragmentKt")

package com.zenrevex.core.ui.base

import android.app.Activity
import android.app.ProgressDialog
import com.zenrevex.core.utils.resString
import com.zenrevex.core.utils.resStyle

fun Activity.showLoading(msg: Int = resString("yyc_loading")): ProgressDialog? {
    return try {
        ProgressDialog(this, resStyle("yycDialog")).apply {
            setCanceledOnTouchOutside(false)
            setMessage(getString(msg))
            show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Null is returned when building or showing the dialog throws, so callers must null-check
        // before dismissing.
        null
    }
}
