/*
 * Base fragment whose host activity must implement OnFragmentNavigateListener; onAttach stores
 * that activity as both the navigation listener and the context. One loading dialog is created
 * lazily, reused by later showLoading calls, and dismissed and dropped in onDestroyView.
 * mStateSaved marks the span between onSaveInstanceState and the next onResume. Subclasses
 * override onBackPressed and getTitleResId to take part in back handling and titles.
 */
package com.zenrevex.core.ui.base

import android.app.Activity
import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import com.zenrevex.core.ui.OnFragmentNavigateListener
import com.zenrevex.core.ui.login.hideSystemUI
import com.zenrevex.core.ui.widget.floatbubble.LoadingDialog
import com.zenrevex.core.utils.resString
import com.zenrevex.core.utils.resStyle

open class BaseFragment : Fragment() {

    var listener: OnFragmentNavigateListener?= null
        protected set

    var mContext: Activity? = null
        protected set

    private var progress: ProgressDialog? = null
    /**
     * True only after onSaveInstanceState on HONEYCOMB or later, until onResume clears it.
     */
    var mStateSaved:Boolean = false
        protected set

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mStateSaved = true
        }
    }


    /**
     * msg is a string resource id. Because the dialog is reused, cancelable and the message are
     * applied again on every call. Nothing is shown while mContext is null, and failures are only
     * printed.
     */
    fun showLoading(msg:Int = resString("yyc_loading"),cancelable:Boolean = false) {
        mContext?.let { context->
            try {
                if(progress == null) {
                    progress = LoadingDialog(context, resStyle("yycDialog"))
                }
                progress?.setCanceledOnTouchOutside(false)
                progress?.setCancelable(cancelable)
                progress?.setMessage(mContext?.getString(msg))
                progress?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun dismissLoading() {
        try {
            progress?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Activity?) {
        super.onAttach(context)
        // Attaching to an activity without the listener interface throws immediately, so every
        // host must implement it.
        if (context !is OnFragmentNavigateListener) {
            throw RuntimeException("$context must implement OnFragmentNavigateListener")
        }
        listener = context
        mContext = context
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dismissLoading()
        // Clearing the reference makes the next showLoading build a fresh dialog after the view is
        // recreated.
        progress = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        mStateSaved = false
        mContext?.let {
            it.hideSystemUI()
        }
    }

    /**
     * Returning false means the fragment did not consume the back press.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    open fun getTitleResId(): Int {
        return resString("app_name")
    }

}

/**
 * Gives any Activity a one-call loading dialog that is not cancelled by outside touches and uses
 * the same style as BaseFragment.
 */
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
