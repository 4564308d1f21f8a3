/*
 * Runs SDK initialization requests off the main thread with Anko's doAsync, then delivers the
 * outcome on the UI thread through callbacks. beforeInit only reports a Boolean, while init either
 * shows a retry-or-exit dialog on failure or, on success, passes YConfig.isFu() to its listener,
 * the same kind of flag getGameSDK selects on.
 */
package com.zenrevex.core.inter

import android.app.Activity
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.model.datasource.AccountDataSource
import com.zenrevex.core.exter.InitListener
import com.zenrevex.core.inter.tp.TPSDKImpl
import com.zenrevex.core.ui.widget.floatbubble.silentShow
import com.zenrevex.core.utils.resString
import java.lang.ref.WeakReference
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * desc: 工厂方法去创建SDK实例
 *
 */
object SDKFactory {

    /**
     * isRequest runs on the UI thread with false on Error and the Success data otherwise; a result
     * of any other kind leaves it uncalled.
     */
    fun beforeInit(isRequest: (Boolean) -> Unit) {
        doAsync {
            val result = AccountDataSource.beforeInit()
            uiThread {
                when {
                    result is Result.Error -> {
                        isRequest(false)
                    }
                    result is Result.Success -> {
                        isRequest(result.data)
                    }
                }
            }
        }
    }

    fun init(
        act: Activity,
        isFusion: Boolean = false,
        initResultListener: InitListener?,
        onSDKConfirmListener: (isFusion: Boolean) -> Unit
    ) {
        val actRef = WeakReference<Activity>(act)
        doAsync {
            YLogger.d("开始初始化...")
            val result = AccountDataSource.init(isFusion)
            uiThread {
                // If the Activity has been reclaimed, no listener is called and no dialog is
                // shown.
                if (actRef.get() == null) {
                    return@uiThread
                }
                when {
                    result is Result.Error -> {
                        YLogger.e(result.exception, "初始化失败")
                        initResultListener?.onInitFailure(result.exception.message ?: "")
                        var message = act.getString(resString("init_fail"))
                        // Debug builds append the raw exception message after a blank line.
                        if (YConfig.isDebug()) {
                            message += "\n\n[Debug] " + result.exception.message
                        }
                        val title = act.getString(resString("alert_dialog_normal_title"))

                        act.alert(message, title) {
                            positiveButton(resString("yyc_retry")) {
                                // Retry repeats the whole init with the same arguments, so each
                                // further failure shows a new dialog.
                                init(act, isFusion, initResultListener, onSDKConfirmListener)
                            }
                            negativeButton(resString("yyc_exit")) {
                                act.finish()
                            }
                        }.build().apply {
                            // Touching outside the dialog does not close it.
                            setCanceledOnTouchOutside(false)
                        }.silentShow()
                    }
                    result is Result.Success -> {
                        // The listener gets YConfig.isFu(), not the isFusion argument.
                        onSDKConfirmListener.invoke(YConfig.isFu())
                    }
                }
            }
        }
    }

    fun getGameSDK(isFu: Boolean): IGameSDKInterface {
        // false gives GameSDKImpl.instance and true gives TPSDKImpl.instance.
        return if (!isFu) GameSDKImpl.instance else TPSDKImpl.instance
    }
}
