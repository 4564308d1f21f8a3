/*
 * Runs account follow-up checks one at a time on the IntentService worker thread, and also acts as
 * a bound service for update downloads. Each check asks AccountDataSource for the real-name
 * record. It then either opens DialogActivity on the account-change screen or calls the matching
 * LoginViewModel listener callback. Binding starts DownloadMg on the UpdateConfig passed in the
 * intent. The client then gets the service back through its binder to register a progress
 * listener.
 */
package com.zenrevex.core.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import com.zenrevex.core.data.beans.RealAuthResult
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.beans.UpdateConfig
import com.zenrevex.core.data.model.datasource.AccountDataSource
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.login.DialogActivity
import com.zenrevex.core.ui.login.DialogBuilder
import com.zenrevex.core.ui.login.LoginViewModel
import com.zenrevex.core.ui.login.fragments.AccountChangeFragment
import com.zenrevex.core.utils.KLog
import org.jetbrains.anko.doAsync

/**
 * onHandleIntent routes on these action strings; an intent with another action or no action does
 * nothing.
 */
private const val ACTION_REAL_AUTH = "com.zenrevex.core.service.action.real.auth"
private const val ACTION_PHONE_AUTH = "com.zenrevex.core.service.action.phone.auth"

/**
 *
 * 运维辅助Service，实名注册、手机绑定等
 */
class GameOpsService : IntentService("GameOpsService") {

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_REAL_AUTH -> {
                handleActionRealAuth()
            }
            ACTION_PHONE_AUTH -> {
                handleActionPhoneAuth()
            }
        }
    }

    companion object {
        /**
         * Extra key under which onBind expects a serializable UpdateConfig.
         */
        const val KEY_DOWNLOAD="update_download"
        /**
         * Starts this service to perform the real-name auth check. If
         * the service is already performing a task this action will be queued.
         *
         * @see IntentService
         */
        fun startRealAuthCheckService(context: Context?) {
            KLog.e("实名认证流程")
            // With a null context nothing is started, though the log line above is still written.
            context?.run {
                val intent = Intent(context, GameOpsService::class.java).apply {
                    action = ACTION_REAL_AUTH
                }
                startService(intent)
            }
        }

        /**
         * Starts this service to perform the phone binding check. If
         * the service is already performing a task this action will be queued.
         *
         * @see IntentService
         */
        fun startPhoneAuthCheckService(context: Context?) {
            KLog.i("绑定手机流程")
            context?.run {
                val intent = Intent(context, GameOpsService::class.java).apply {
                    action = ACTION_PHONE_AUTH
                }
                startService(intent)
            }
        }
    }

    /**
     * Handle the real-name auth check in the provided background thread.
     */
    private fun handleActionRealAuth() {
        val result = AccountDataSource.checkRealAuth()
        if (result is Result.Success) {
            // A value of -1 lets the server decide: the dialog shows unless aispopup is exactly 0.
            // In debug builds, any other value forces the choice: 0 shows and anything else hides.
            // Release builds always use the server flag. Example: value 1, release, aispopup null
            // gives true.
            val needShow = if (YConfig.enableRealNameAuth == -1) {
                result.data.aispopup == null || result.data.aispopup != 0
            } else {
                if (YConfig.enableDebug) {
                    YConfig.enableRealNameAuth == 0
                } else {
                    result.data.aispopup == null || result.data.aispopup != 0
                }
            }
            if (needShow) {
                KLog.e("需要实名认证")
                val data = result.data
                val builder = DialogBuilder(this).setIntent(DialogActivity.FLAG_ACCOUNT_CHANGE)
                val extras = Bundle().apply {
                    // aispopup 2 makes the dialog non-closeable; null or 1 leaves it closeable.
                    putBoolean("closeable", data.aispopup == null || data.aispopup != 2)
                    putInt("type", AccountChangeFragment.FLAG_VALID)
                    putBoolean("start", true)
                }
                builder.bundle(extras).start()
                // Returning here keeps noRealNameAuth from firing. A failed check or a hidden
                // dialog both fall through to that callback.
                return
            }
        }
        KLog.e("不需要实名认证")
        LoginViewModel.loginChangeListener?.noRealNameAuth()
    }


    /**
     * Handle the phone binding check in the provided background thread.
     */
    private fun handleActionPhoneAuth() {
        YLogger.d("check PhoneAuth")
        // Uses the cached record if present, otherwise fetches it; a failed fetch leaves data
        // null, which leads to noBindPhone.
        val data = AccountDataSource.mRealAuth ?: (AccountDataSource.checkRealAuth() as? Result.Success)?.data
        if (data != null && (data.mispopup == null || data.mispopup != 0)) {
            YLogger.d("start PhoneAuth")
            val builder = DialogBuilder(this).setIntent(DialogActivity.FLAG_ACCOUNT_CHANGE)
            var extras = Bundle().apply {
                // Same mispopup rule as the real-name path: 0 skips the dialog, 2 makes it
                // non-closeable.
                putBoolean("closeable", data.mispopup == null || data.mispopup != 2)
                putInt("type", AccountChangeFragment.FLAG_BIND_PHONE)
                putBoolean("start", true)
            }
            builder.bundle(extras).start()
        } else {
            LoginViewModel.loginChangeListener?.noBindPhone()
        }
    }

    private var binder: Binder? = null
    override fun onCreate() {
        super.onCreate()
        // Created here so onBind can return it on every bind.
        binder=DownloadBinder()
    }

    //绑定时开始下载
    override fun onBind(intent: Intent?): IBinder? {
        var config=intent?.getSerializableExtra(KEY_DOWNLOAD) as UpdateConfig
        // The download runs off the calling thread, so onBind returns the binder without waiting
        // for it.
        doAsync {
            DownloadMg.instance.startDownload(config)
        }
        return binder
    }

    /**
     * Lets a bound client reach this instance and call setOnProgressListener.
     */
    inner class DownloadBinder : Binder() {
        val service: GameOpsService
        get() = this@GameOpsService
    }

    //设置下载进度回调
    fun setOnProgressListener(listener: (Float, Long) -> Unit) {
        // Forwards to the shared DownloadMg instance, so the listener applies to whatever download
        // that manager runs.
        DownloadMg.instance.setOnProgressListener(listener)
    }
}
