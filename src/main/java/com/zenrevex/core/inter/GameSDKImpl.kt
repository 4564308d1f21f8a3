package com.zenrevex.core.inter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.data.beans.OrderResult
import com.zenrevex.core.exter.OnExitCallback
import com.zenrevex.core.exter.Order
import com.zenrevex.core.exter.PayResultListener
import com.zenrevex.core.exter.RoleUploadListener
import com.zenrevex.core.ui.login.DialogActivity
import com.zenrevex.core.ui.login.DialogBuilder
import com.zenrevex.core.ui.pay.PayMainFragment
import com.zenrevex.core.utils.normalPrefs

/**
 * The SDK's own accounts: login and pay run on the SDK's own screens (DialogActivity), whose fragments
 * report to loginCallback and payResultListener. Used when the build has no channel login, or the
 * server turns it off (iscutlogin).
 */
internal class GameSDKImpl : BaseFusionSDKImpl() {

    companion object {
        val instance: GameSDKImpl by lazy { GameSDKImpl() }
    }

    /** Opens the splash flow: the update check, then LoginFragment. */
    override fun login(act: Activity) {
        DialogBuilder(act).setIntent(DialogActivity.FLAG_SPLASH).start()
    }

    /** Ends the game session; LoginRepository tells loginCallback once it is cleared. */
    override fun logout(act: Activity) {
        LoginRepository.logout()
    }

    /** PayMainFragment reports the result to the listener kept here. */
    override fun pay(act: Activity, orderInfo: Order, listener: PayResultListener?) {
        if (!isLoggedIn()) {
            listener?.onPayFailure("用户未登录，无法操作")
            return
        }
        payResultListener = listener
        DialogBuilder(act).setIntent(DialogActivity.FLAG_PAY)
            .bundle(Bundle().apply { putSerializable(PayMainFragment.KEY_ORDER_INFO, orderInfo) })
            .start()
    }

    /** The game shows its own exit prompt (isExitExecute), so a call here means the player confirmed. */
    override fun exit(act: Activity, callback: OnExitCallback?) {
        callback?.onExit(1)
    }

    override fun isExitExecute() = true

    /** Run on a confirmed exit: drops the init settings, as YYSApplication does when the process ends. */
    override fun clearData() {
        normalPrefs().edit().clear().apply()
    }

    // The float bubble (FloatLifecycle) and the anti-addiction reports (AppStateDetect in YYSApplication)
    // follow every activity through the Application's lifecycle callbacks, so these have nothing to do.
    override fun onNewIntent(act: Activity, intent: Intent) {}
    override fun onStart(act: Activity) {}
    override fun onResume(act: Activity) {}
    override fun onRestart(act: Activity) {}
    override fun onPause(act: Activity) {}
    override fun onStop(act: Activity) {}
    override fun onDestroy(act: Activity) {}
    override fun onActivityResult(act: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    // The base has already sent the role to the SDK's server; with no channel to pass it on to, the
    // report is done.
    override fun fusionSetRole(
        act: Activity, roleId: String?, roleName: String?, roleLevel: String?,
        areaId: String?, areaName: String?, isNewRole: Boolean?, callback: RoleUploadListener?,
    ) {
        callback?.onRoleUploaded()
    }

    override fun fusionSubmitRole(
        act: Activity, roleId: String?, roleName: String?, roleLevel: String?,
        areaId: String?, areaName: String?, callback: RoleUploadListener?,
    ) {
        callback?.onRoleUploaded()
    }

    // No channel stands behind the own accounts: login, logout and pay above replace the fusion flow, so
    // these fusion steps are never reached.
    override fun fusionInitAndLogin(act: Activity, loginCallback: (Int, Map<String, Any>) -> Unit) {}
    override fun afterFusionLogin(act: Activity, age: Int, it: Map<String, Any>) {}
    override fun fusionLogout(act: Activity, logoutCallback: (Boolean) -> Unit) {}

    @Deprecated("服务端接口废弃")
    override fun afterFusionPay(serverid: String, ver: String, orderid: String, verinfo: Map<String, Any>) {}
    override fun fusionOrder(order: Order, it: Map<String, Any>, callback: (OrderResult) -> Unit) {}
    override fun fusionPay(
        act: Activity, orderInfo: Order, orderResult: OrderResult, sign: String?,
        listener: PayResultListener?, payCallback: (ver: String, map: Map<String, Any>) -> Unit,
    ) {}
}
