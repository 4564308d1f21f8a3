package com.zenrevex.core.inter.tp

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import cn.gundam.sdk.shell.ChannelShell
import com.zenrevex.core.data.beans.OrderResult
import com.zenrevex.core.exter.OnExitCallback
import com.zenrevex.core.exter.Order
import com.zenrevex.core.exter.PayResultListener
import com.zenrevex.core.exter.RoleUploadListener
import com.zenrevex.core.inter.BaseFusionSDKImpl
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.ui.widget.floatbubble.silentShow
import com.zenrevex.core.utils.resString
import org.jetbrains.anko.doAsync
import java.lang.ref.WeakReference

/**
 * The fusion implementation: the channel SDK (ChannelShell) signs the player in and takes payments, and
 * this SDK's server turns the channel session into the game's user (FusionLogin) and its orders.
 */
internal class TPSDKImpl : BaseFusionSDKImpl() {

    companion object {
        val instance: TPSDKImpl by lazy(TPSDKImplInstanceFactory)

        /** This build ships the channel SDK and logs in through it, unless the server's init turns that off. */
        fun isFu() = true

        /** The channel leaves anti-addiction to this SDK (its reports and heartbeat). */
        fun isAntiAddictionByTP() = false
    }

    /** Hears the channel's next login: whoever asked through fusionInitAndLogin, else nobody. */
    private var fusionLoginCallback: (Int, Map<String, Any>) -> Unit = IgnoredFusionLoginCallback

    /** YYSDK sets the init listener before this, so the channel's init result reaches it. */
    override fun init(app: Application) {
        super.init(app)
        ChannelShell.init(app, object : ChannelShell.Listener {
            override fun onInit(success: Boolean, msg: String) {
                if (success) initResultListener?.onInitSuccess() else initResultListener?.onInitFailure(msg)
            }

            override fun onLogin(age: Int, session: Map<String, Any>) {
                val callback = fusionLoginCallback
                fusionLoginCallback = IgnoredFusionLoginCallback
                callback(age, session)
            }

            override fun onLoginCancel() {
                fusionLoginCallback = IgnoredFusionLoginCallback
                loginCallback?.onLoginCancel()
            }
        })
    }

    override fun fusionInitAndLogin(act: Activity, loginCallback: (Int, Map<String, Any>) -> Unit) {
        fusionLoginCallback = loginCallback
        ChannelShell.login(act)
    }

    /** The channel session becomes the verinfo of this login and of later orders. */
    override fun afterFusionLogin(act: Activity, age: Int, it: Map<String, Any>) {
        verinfo = it
        val loading = ProgressDialog(act).apply {
            setMessage(act.getString(resString("yyc_logining")))
            setCancelable(false)
            silentShow()
        }
        doAsync(AfterFusionLoginTask(this, age, it, loading, WeakReference(act), act))
    }

    override fun fusionLogout(act: Activity, logoutCallback: (Boolean) -> Unit) {
        ChannelShell.logout(act, logoutCallback)
    }

    @Deprecated("服务端接口废弃")
    override fun afterFusionPay(serverid: String, ver: String, orderid: String, verinfo: Map<String, Any>) {
        // The server no longer takes this call; orders are placed through fusionOrder.
    }

    override fun fusionOrder(order: Order, it: Map<String, Any>, callback: (OrderResult) -> Unit) {
        doAsync(FusionOrderTask(this, order, it, callback))
    }

    override fun fusionPay(
        act: Activity, orderInfo: Order, orderResult: OrderResult, sign: String?,
        listener: PayResultListener?, payCallback: (ver: String, map: Map<String, Any>) -> Unit,
    ) {
        val order = mapOf(
            "orderid" to orderResult.orderid, "amount" to orderInfo.payAmount.orEmpty(),
            "goods" to orderInfo.goodsName.orEmpty(), "sign" to sign.orEmpty()
        )
        ChannelShell.pay(act, order) { paid, msg ->
            payCallback(YConfig.channel, order + ("paid" to paid))
            if (paid) listener?.onPaySuccess(orderResult.orderid) else listener?.onPayFailure(msg)
        }
    }

    override fun fusionSetRole(
        act: Activity, roleId: String?, roleName: String?, roleLevel: String?,
        areaId: String?, areaName: String?, isNewRole: Boolean?, callback: RoleUploadListener?,
    ) = reportRole(act, callback, roleId, roleName, roleLevel, areaId, areaName, isNewRole)

    override fun fusionSubmitRole(
        act: Activity, roleId: String?, roleName: String?, roleLevel: String?,
        areaId: String?, areaName: String?, callback: RoleUploadListener?,
    ) = reportRole(act, callback, roleId, roleName, roleLevel, areaId, areaName, null)

    private fun reportRole(
        act: Activity, callback: RoleUploadListener?, roleId: String?, roleName: String?,
        roleLevel: String?, areaId: String?, areaName: String?, isNewRole: Boolean?,
    ) {
        val role = mapOf(
            "roleId" to roleId, "roleName" to roleName, "roleLevel" to roleLevel,
            "areaId" to areaId, "areaName" to areaName, "isNewRole" to isNewRole
        )
        ChannelShell.reportRole(act, role) { success, msg ->
            if (success) callback?.onRoleUploaded() else callback?.onRoleUploadFailure(msg)
        }
    }

    /** The channel shows its own exit prompt: confirm answers 1, cancel 2. */
    override fun exit(act: Activity, callback: OnExitCallback?) {
        ChannelShell.exit(act) { confirm -> callback?.onExit(if (confirm) 1 else 2) }
    }

    override fun isExitExecute() = false

    override fun onCreate(act: Activity) {
        super.onCreate(act)
        ChannelShell.onLifecycle(act, "onCreate")
    }

    override fun onNewIntent(act: Activity, intent: Intent) = ChannelShell.onLifecycle(act, "onNewIntent", intent)
    override fun onStart(act: Activity) = ChannelShell.onLifecycle(act, "onStart")
    override fun onResume(act: Activity) = ChannelShell.onLifecycle(act, "onResume")
    override fun onRestart(act: Activity) = ChannelShell.onLifecycle(act, "onRestart")
    override fun onPause(act: Activity) = ChannelShell.onLifecycle(act, "onPause")
    override fun onStop(act: Activity) = ChannelShell.onLifecycle(act, "onStop")
    override fun onDestroy(act: Activity) = ChannelShell.onLifecycle(act, "onDestroy")
    override fun onActivityResult(act: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        ChannelShell.onLifecycle(act, "onActivityResult $requestCode $resultCode", data)
}
