/*
 * Shows an app-update prompt chosen by the state of the latest download task, then installs a
 * finished package, starts a download with a progress dialog, opens download settings, or moves on
 * to login. handleUpdate picks the action from the status DownloadMg reports, and showUpdateDialog
 * builds the prompt whose positive button runs that action. connect2Service starts and binds
 * GameOpsService, whose progress listener drives the dialog until a terminal value arrives, then
 * unbinds and finishes the activity. isBindService is shared by the listener, connect2Service and
 * onDestroy so the connection is unbound at most once. For forced updates, every "later" choice
 * becomes an exit choice.
 */
package com.zenrevex.core.ui.ops

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.zenrevex.core.data.beans.UpdateConfig
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.service.DownloadMg
import com.zenrevex.core.service.GameOpsService
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.ui.login.fragments.LoginFragment
import com.zenrevex.core.utils.normalPrefs
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import com.zenrevex.core.utils.resString
import com.zenrevex.core.utils.setValue

import android.net.Uri

class OpDialogFragment : BaseFragment() {

    /**
     * Holds the result of bindService and is cleared on the first unbind, whether that comes from
     * the progress listener or from onDestroy.
     */
    var isBindService = false
    var progressDialog: ProgressDialog? = null
    var gameOpsService: GameOpsService? = null
    private val handler = Handler()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if arguments lack an UpdateConfig under KEY_DATA; with updatetype 2
        // nothing is shown and no navigation happens.
        val updateInfo = (arguments?.get(KEY_DATA)) as UpdateConfig
        if (mContext == null) {
            return
        }
        if (updateInfo.updatetype != 2) {
            handleUpdate(updateInfo)
        }
    }

    private fun handleUpdate(updateInfo: UpdateConfig) {
        // The callback gets a status and, for FINISHED, the package Uri; any status not listed
        // goes to login after a 50 ms post on the handler.
        DownloadMg.instance.checkLatestUpdateTask(updateInfo) { status, data ->
            when (status) {
                DownloadMg.FINISHED -> {
                    showUpdateDialog(updateInfo, resString("yyc_install")) {
                        DownloadMg.instance.startInstall(mContext!!, data as Uri)
                    }
                }
                DownloadMg.DOWNLOADING -> {
                    connect2Service(updateInfo)
                }
                DownloadMg.FAILED, DownloadMg.NO_TASK, DownloadMg.PAUSED -> {
                    // Clears the stored download id to -1 before offering a fresh download, so a
                    // failed, paused or missing task is not resumed.
                    normalPrefs().setValue("KEY_DOWNLOAD_ID", -1L)
                    showUpdateDialog(updateInfo) { connect2Service(updateInfo) }
                }
                DownloadMg.NOT_AVAILABLE -> {
                    showUpdateDialog(updateInfo) {
                        DownloadMg.instance.showDownloadSetting(mContext!!)
                    }
                }
                else ->
                    handler.postDelayed({ go2Login() }, 50)
            }
        }
    }
    fun go2Login() {
        listener?.onNavigateTo(LoginFragment::class.java,
                LoginFragment::class.java.name,
            null,
            true)
    }

    private val conn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            gameOpsService = (service as GameOpsService.DownloadBinder).service
            // fraction is a 0..1 ratio shown as a percent, so 0.42 gives 42; values above 2 are
            // terminal and are then matched against DOWNLOAD_FAIL and DOWNLOAD_SUCCESS.
            gameOpsService?.setOnProgressListener { fraction, downloadId ->
                progressDialog?.progress = (100 * fraction).toInt()
                // The isBindService check makes the terminal branch run once, even if more
                // terminal callbacks arrive.
                if (fraction > 2 && isBindService) {
                    progressDialog?.progress = 100
                    progressDialog?.dismiss()
                    isBindService = false
                    if (fraction == DownloadMg.DOWNLOAD_FAIL) {
                        mContext?.let {
                            Toast.makeText(it, "下载失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // The activity is finished whatever the outcome; installApk runs only on
                    // success, and only if the activity still exists.
                    activity?.let {
                        it.unbindService(conn)
                        if (fraction == DownloadMg.DOWNLOAD_SUCCESS) {
                            DownloadMg.instance.installApk(it, downloadId)
                        }
                        it.finish()
                    }
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    fun connect2Service(updateInfo: UpdateConfig) {
        // Progress starts at 1. A forced update gets a single cancel-and-exit button, while other
        // updates can cancel or continue in the background and go to login.
        progressDialog = ProgressDialog(mContext).apply {
            setTitle(resString("yyc_downloading"))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progress = 1
            if (updateInfo.updatetype == DownloadMg.UPDATE_FORCE) {
                setButton(ProgressDialog.BUTTON_POSITIVE,
                    getString(resString("cancel_and_exit"))) { v, _ ->
                    cancelDownload(v)
                    YYSApplication.exit()
                }
            } else {
                setButton(ProgressDialog.BUTTON_POSITIVE,
                    getString(resString("yyc_cancel"))) { v, _ -> cancelDownload(v) }
                setButton(ProgressDialog.BUTTON_NEGATIVE,
                    getString(resString("download_bg"))) { v, _ ->
                    v.dismiss()
                    go2Login()
                }
            }
            // Back presses and outside taps are ignored, so only the buttons or the listener close
            // the dialog.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }

        val intent = Intent(activity, GameOpsService::class.java).apply {
            putExtra("update_download", updateInfo)
        }
        // Starting the service before binding keeps it alive after the fragment unbinds.
        activity?.startService(intent)
        isBindService = activity?.bindService(intent, conn, Context.BIND_AUTO_CREATE) ?: false
    }

    /**
     * Stops and closes the download manager's task, then closes the dialog and ends the activity.
     */
    private fun cancelDownload(v: DialogInterface) {
        DownloadMg.instance.cancelDownload()
        DownloadMg.instance.close()
        v.dismiss()
        activity?.finish()
    }

    override fun onDestroy() {
        // Swapping in an empty listener stops later service callbacks from touching the dismissed
        // dialog or the destroyed fragment.
        super.onDestroy()
        progressDialog?.dismiss()
        gameOpsService?.setOnProgressListener { _, _ -> }
        if (isBindService) {
            activity?.unbindService(conn)
            isBindService = false
        }
    }

    fun showUpdateDialog(updateInfo: UpdateConfig,
                         posBtnRes: Int = resString("yyc_upgrade"),
                         callback: () -> Unit) {
        // Content that isHtml accepts loads in the WebView, and other content shows as text; a
        // null contenturl leaves both views as the layout sets them.
        val viewRoot = View.inflate(mContext, resLayout("dialog_with_wv"), null)
        val dialog = AlertDialog.Builder(mContext).setView(viewRoot).create()

        // webview
        val wb_webView = viewRoot.findViewById<WebView>(resId("webView"))
        val tv = viewRoot.findViewById<TextView>(resId("textView"))
        updateInfo.contenturl?.let { content ->
            if (isHtml(content)) {
                tv.visibility = View.GONE
                wb_webView.visibility = View.VISIBLE
                wb_webView.webViewClient = object : WebViewClient() {
                    // Returning true after loading the link keeps navigation inside the dialog's
                    // WebView.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        url?.let { view?.loadUrl(it) }
                        return true
                    }
                }
                wb_webView.loadUrl(content)
            } else {
                tv.visibility = View.VISIBLE
                wb_webView.visibility = View.GONE
                tv.text = content
            }
        }

        // button
        val btn_pos = viewRoot.findViewById<Button>(resId("btn_pos"))
        btn_pos.setText(posBtnRes)
        // The dialog closes before the callback runs, so a callback that opens another dialog does
        // not stack on this one.
        btn_pos.setOnClickListener { dialog.dismiss(); callback.invoke() }

        val btn_neg = viewRoot.findViewById<Button>(resId("btn_neg"))
        // A non-forced update can be postponed to login, while a forced one can only be taken or
        // the app exited.
        if (updateInfo.updatetype != DownloadMg.UPDATE_FORCE) {
            btn_neg.setText(resString("next_time"))
            btn_neg.setOnClickListener {
                dialog.dismiss()
                go2Login()
            }
        } else {
            btn_neg.setText(resString("yyc_exit"))
            btn_neg.setOnClickListener {
                dialog.dismiss()
                activity?.finish()
                YYSApplication.exit()
            }
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    fun isHtml(s: String): Boolean {
        // This is only a prefix check, so both "http" and "https" addresses pass.
        return s.startsWith("http")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(resLayout("fragment_dot"), container, false)
    }

    companion object {
        const val KEY_DATA = "data"
    }
}
