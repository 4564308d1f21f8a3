/*
 * Runs a fusion login on a background thread and reports the outcome on the UI thread. invoke
 * blocks on AccountDataSource.fusionLogin, then dismisses the optional loading dialog. If the
 * activity is still alive, it notifies the impl's login callback and shows the card popup on
 * success. On error it logs out and reports the failure.
 */
package com.zenrevex.core.inter.tp

import android.app.Activity
import android.app.ProgressDialog
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.data.model.datasource.AccountDataSource
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import java.lang.ref.WeakReference

internal class AfterFusionLoginTask(
    private val impl: TPSDKImpl,
    private val age: Int,
    private val infos: Map<String, Any>,
    private val loading: ProgressDialog?,
    private val actRef: WeakReference<*>,
    private val act: Activity
) : (AnkoAsyncContext<TPSDKImpl>) -> Unit {

    override fun invoke(it: AnkoAsyncContext<TPSDKImpl>) {


        val result = AccountDataSource.fusionLogin(age, infos)

        it.uiThread {


            // Any exception from dismiss is printed and swallowed, so the checks and callbacks
            // below still run.
            try {
                loading?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Checked after dismissing, so the dialog still closes when the activity is gone or
            // finishing. In that case neither login callback fires.
            if (actRef.get() == null || act.isFinishing) {
                return@uiThread
            }
            if (result is Result.Success<*>) {

                // Assumes success data is a User; anything else throws ClassCastException on the
                // UI thread.
                val user = result.data as User

                impl.loginCallback?.onLoginSuccess(
                    user.uid, user.login_time, user.gametoken, user.sessid
                )

                impl.showCardPopup(act, user, age)


            } else if (result is Result.Error) {
                // Logs out with an empty completion block before reporting failure. A null
                // exception message becomes "".
                impl.fusionLogout(act) {}
                impl.loginCallback?.onLoginFailure(result.exception.message ?: "")
            }

        }
    }
}
