/*
 * Enforces play-time limits for a logged-in user by reporting game begin and end to
 * GameDataSource, running a repeating heartbeat through WebSocketHelper, and showing blocking
 * dialogs that can log the user out. startTask stores the Activity that offline later uses, so a
 * heartbeat reply can only show its dialog after startTask has run with a live Activity. State
 * lives in the object's two timers and two weak Activity references, which are shared by every
 * caller.
 */
package com.zenrevex.core.ui.ops

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.data.beans.Addict
import com.zenrevex.core.data.beans.Inspect
import com.zenrevex.core.data.beans.InspectResponse
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.model.datasource.GameDataSource
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.inter.tp.TPSDKImpl
import com.zenrevex.core.ui.login.DialogActivity
import com.zenrevex.core.ui.ops.websocket.WebSocketHelper
import com.zenrevex.core.ui.widget.floatbubble.silentShow
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import com.zenrevex.core.utils.resString
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object AntiAddictionHelper {

    /**
     * Type codes for AddictionNoticeTask: 0 shows a dismissible prompt, and 1 shows an exit notice
     * and then logs out after 3 seconds.
     */
    private const val TASK_ADDICTION_PROMPT = 0
    private const val TASK_ADDICTION_EXIT = 1

    /**
     * Cancelled and cleared by stop(), which submitGameEnd calls once its report returns.
     */
    private var antiTimer: Timer? = null
    /**
     * Owned by startTask and stopTask, and null whenever no heartbeat is running.
     */
    private var heartbeat: Timer? = null

    /**
     * Read by AddictionNoticeTask; the weak reference does not keep a finished Activity alive.
     */
    private var antiActRef: WeakReference<Activity>? = null
    /**
     * Set by startTask and read by offline, which does nothing when it is null or its Activity has
     * been collected.
     */
    private var antiActRefInspect: WeakReference<Activity>? = null

    fun submitGameBegin(
        actRef: WeakReference<Activity>?
    ) {
        // startTask applies its own pant check, so the heartbeat may run even when the isaddict
        // check below returns early.
        startTask(actRef)

        if (YConfig.user?.isaddict != 1) return

        // submitUserAct(0) runs off the main thread and its result is handled on the UI thread;
        // submitGameEnd passes 1 instead.
        doAsync {
            val result = GameDataSource.submitUserAct(0)
            uiThread {
                // An Error is logged and becomes null, so only Success data reaches
                // handleAddiction.
                val rule : Addict? = when(result) {
                    is Result.Success -> result.data
                    is Result.Error -> {
                        YLogger.se(result.exception)
                        null
                    }
                }
                rule?.let {
                    handleAddiction(actRef, rule)
                }
            }
        }

    }



    /**
     * The callback gets true when nothing needs reporting or the report succeeded, and false only
     * when submitUserAct(1) returns an Error.
     */
    fun submitGameEnd(
        callback: ((login: Boolean) -> Unit)?
    ) {
        // The heartbeat is stopped before any check, so it also ends on the early returns.
        stopTask()

        if (YConfig.isFu() && TPSDKImpl.isAntiAddictionByTP()) {
            callback?.invoke(true)
            return
        }

        if (YConfig.user?.isaddict != 1) {
            callback?.invoke(true)
            return
        }

        doAsync {
            val result = GameDataSource.submitUserAct(1)
            uiThread {
                // antiTimer is cancelled whether the report succeeded or failed.
                stop()

                when( result ) {
                    is Result.Success -> {
                        YLogger.d("submitGameEnd success")

                        callback?.invoke(true)
                    }
                    is Result.Error -> {
                        YLogger.w("submitGameEnd failed")

                        callback?.invoke(false)
                    }
                }
            }
        }
    }


    /**
     * Logs the user out whether or not a dialog can be shown; hint is HTML for the WebView, while
     * the callback receives the fixed hint_local text.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun showAntiForbiddenDialog(
        actRef: WeakReference<Activity>?,
        hint: String,
        posBtnRes: Int = resString("yyc_ikonw"),
        callback: ((hint: String) -> Unit)? = {}
    ) {
        val hint_local = "未实名或者今日游戏时长已达上限！"

        val mContext = actRef?.get()
        // With no live Activity the logout happens at once, and the callback is never invoked.
        if(mContext == null) {
            YLogger.d("addiction LoginFailure **without dialog**")
            LoginRepository.logout(false)
            return
        }

        // Logout waits until the positive button is pressed.
        showAntiDialog(mContext, hint, posBtnRes, hint_local) {
            LoginRepository.logout(false)

            callback?.invoke(hint_local)
        }
    }

    /**
     * Builds a dialog from the dialog_with_wv layout that renders hint as HTML, shows only the
     * positive button, and hands hint_local to the callback when that button is pressed.
     */
    private fun showAntiDialog(
        mContext: Activity,
        hint: String,
        posBtnRes: Int,
        hint_local: String,
        callback: ((hint: String) -> Unit)?
    ) {
        val antiView = View.inflate(mContext, resLayout("dialog_with_wv"), null)
        val antiDialog = AlertDialog.Builder(mContext)
            .setView(antiView)
            .create()

        val webView = antiView.findViewById<WebView>(resId("webView"))
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true //支持js
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webView.loadData(hint, "text/html; charset=UTF-8", null)

        antiView.findViewById<Button>(resId("btn_pos")).let {
            it.setText(posBtnRes)
            it.setOnClickListener {
                antiDialog.dismiss()

                callback?.invoke(hint_local)
            }
        }
        // With the negative button hidden and cancel disabled below, the positive button is the
        // only way to close the dialog.
        antiView.findViewById<Button>(resId("btn_neg")).setVisibility(View.GONE)

        antiDialog?.setCancelable(false)
        antiDialog?.show()
    }


    /**
     * Shows hint in a WebView created in code, under the given title or the default one; unlike
     * showAntiDialog, the callback gets hint itself, and only outside touches are blocked.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun showPayResultsDialogH5(
        actRef: WeakReference<Activity>?,
        hint: String,
        title: String? = null,
        posBtnRes: Int = resString("yyc_ikonw"),
        callback: ((hint: String) -> Unit)? = {}
    ) {
        // With no live Activity it returns silently, and the callback is not called.
        val mContext = actRef?.get() ?: return

        val webView = WebView(mContext)
        webView.let {
            with(it.settings) {
                javaScriptEnabled = true //支持js
                // Unlike showAntiDialog, overview mode is off, so the page is not zoomed out to
                // fit its width.
                loadWithOverviewMode = false
                useWideViewPort = true
            }
            it.loadData(hint, "text/html; charset=UTF-8", null)
        }

        val lenovoDialog = AlertDialog.Builder(mContext).also {
            it.setTitle(title ?: mContext.getString(resString("alert_dialog_normal_title")))
            it.setView(webView)
            it.setPositiveButton(posBtnRes,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    callback?.invoke(hint)
                })
        }.create()
        lenovoDialog?.setCanceledOnTouchOutside(false)

        lenovoDialog?.silentShow()
    }

    /**
     * Plain-text variant built with Anko's alert; the positive button dismisses the dialog, calls
     * back with hint, and may finish the host.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun showPayResultsDialog(
        actRef: WeakReference<Activity>?,
        hint: String,
        title: String? = null,
        posBtnRes: Int = resString("yyc_ikonw"),
        callback: ((hint: String) -> Unit)? = {}
    ) {
        val mContext = actRef?.get() ?: return

        val dialog = mContext.alert(hint, title ?: mContext.getString(resString("alert_dialog_normal_title"))) {
            positiveButton(posBtnRes) {
                it.dismiss()
                callback?.invoke(hint)
                // Only a DialogActivity host is finished; any other Activity stays open.
                when (mContext){
                    is DialogActivity -> {
                        mContext.finish()
                    }
                }
            }
        }.build()
        dialog?.setCanceledOnTouchOutside(false)
        // Outside touches and Back are both disabled, so the button is the only way out.
        dialog?.setCancelable(false)
        dialog?.silentShow()
    }

    /**
     * Reports a payment limit; unlike showAntiForbiddenDialog, no logout takes place.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun showPayAntiDialog(
        actRef: WeakReference<Activity>?,
        hint: String,
        posBtnRes: Int = resString("yyc_ikonw"),
        callback: ((hint: String) -> Unit)? = {}
    ) {
        val hint_local = "支付限额已达上限"

        val mContext = actRef?.get()
        // Without an Activity the callback still receives hint_local, so the caller learns of the
        // limit even though nothing is shown.
        if(mContext == null) {
            YLogger.d("addiction Pay Failed **without dialog**")

            callback?.invoke(hint_local)
            return
        }

        showAntiDialog(mContext, hint, posBtnRes, hint_local, callback)
    }


    /**
     * Cancel and purge are followed by clearing the field, because a cancelled Timer cannot
     * schedule again.
     */
    internal fun stop() {
        antiTimer?.let {
            it.cancel()
            it.purge()

            antiTimer = null
        }
    }




    /**
     * Runs only for users with pant == 1, and replaces any heartbeat already running.
     */
    fun startTask(actRef: WeakReference<Activity>?) {
        if(YConfig.user?.pant != 1) return
        antiActRefInspect = actRef

        // stopTask leaves heartbeat null, so the check below always creates a fresh Timer instead
        // of reusing a cancelled one.
        stopTask()

        if (heartbeat == null) {
            heartbeat = Timer()
        }
        // The first heartbeat is sent at once, then again every 10000 ms.
        heartbeat?.schedule(AntiTimerTask(), 0, 10000)
    }

    /**
     * Does nothing when no heartbeat is running.
     */
    fun stopTask() {
        heartbeat?.let {
            it.cancel()
            it.purge()

            heartbeat = null
        }
    }

    fun offline(result: Result.Success<Inspect>) {
        // The wrapper fills in 200 as the code, which offline(InspectResponse) does not read.
        offline(InspectResponse(200, result.data, result.msg))
    }

    /**
     * Ends the session unless the server data says isexit == 0; a missing data object or any other
     * isexit value shows msg, logs out, and notifies the login callback.
     */
    fun offline(result: InspectResponse) {
        val act = antiActRefInspect?.get() ?: return
        if (result.data != null && result.data!!.isexit == 0) return
        // Dialog, logout and Handler work is moved onto the main thread, whichever thread calls
        // offline.
        act.runOnUiThread {
            val dialog = act.alert(result.msg.toString(), act.getString(resString("alert_dialog_normal_title"))) {
            }.build()
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.silentShow()

            LoginRepository.logout()
            TPSDKImpl.instance.loginCallback?.onLogout()

            // Handler() binds to the main looper here; the alert closes after 3000 ms, by which
            // time logout has already run.
            Handler().postDelayed({
                dialog?.dismiss()
            }, 3000)
        }
    }

    fun handleAddiction(actRef: WeakReference<Activity>?, addict: Addict) {
    }

    class AddictionNoticeTask(val type: Int, val warmprompt: String) : TimerTask() {
        override fun run() {
            // When no live Activity remains, an exit task still logs out without a dialog, while a
            // prompt task does nothing.
            val act = antiActRef?.get() ?: run {

                if (type == TASK_ADDICTION_EXIT) {
                    YLogger.d("addiction logout **without dialog** handle executing point: " + System.currentTimeMillis() / 1000)
                    LoginRepository.logout()
                    TPSDKImpl.instance.loginCallback?.onLogout()
                }
                return
            }
            act.runOnUiThread {
                // The prompt has an OK button; the exit notice has no buttons and closes only by
                // the delayed dismiss below.
                val dialog = if (type == TASK_ADDICTION_PROMPT) {
                    act.alert(warmprompt, act.getString(resString("alert_dialog_normal_title"))) {
                        positiveButton(resString("yyc_ikonw")) { it.dismiss() }
                    }.build()
                } else {
                    act.alert("今日游戏时长已达到上限，游戏正在退出...", act.getString(resString("alert_dialog_normal_title"))) {
                    }.build()
                }
                dialog?.setCanceledOnTouchOutside(false)
                dialog?.silentShow()

                YLogger.d("addiction handle executing point: " + System.currentTimeMillis() / 1000)

                if (type == TASK_ADDICTION_EXIT) {
                    // Three seconds after the exit notice appears, the dialog is dismissed, then
                    // the user is logged out and the login callback is notified.
                    Handler().postDelayed({
                        dialog?.dismiss()
                        LoginRepository.logout()
                        TPSDKImpl.instance.loginCallback?.onLogout()
                    }, 3000)
                }
            }
        }
    }

    /**
     * Each run sends one heartbeat, and the server's reply reaches offline through
     * heartbeatListener.
     */
    class AntiTimerTask : TimerTask() {
        override fun run() {
            WebSocketHelper.sendHeartbeat(heartbeatListener)
        }
    }

    /**
     * Read on every run of AntiTimerTask, so replacing this public var changes where the next
     * heartbeat reply goes.
     */
    var heartbeatListener: WebSocketHelper.WebSocketListener_matthew = object : WebSocketHelper.WebSocketListener_matthew {
        override fun setInspect(response: InspectResponse) {
            AntiAddictionHelper.offline(response)
        }
    }

}
