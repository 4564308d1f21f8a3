/*
 * Gives a fusion-channel game SDK the steps every channel shares: login, logout, role reporting
 * and pay do their common bookkeeping here and pass the channel-specific work to abstract fusion
 * hooks that subclasses implement. Login events reach the game through a wrapper listener built by
 * setAccountChangeCallback. That wrapper also starts the anti-addiction session. Logout runs the
 * subclass hook first and clears LoginRepository only after it succeeds. Role calls and pay are
 * refused while LoginRepository reports no login. The host activity is held weakly and stays null
 * until onCreate runs.
 */
package com.zenrevex.core.inter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.data.beans.OrderResult
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.data.model.datasource.AccountDataSource
import com.zenrevex.core.data.model.datasource.GameDataSource
import com.zenrevex.core.exter.AccountChangeListener
import com.zenrevex.core.exter.InitListener
import com.zenrevex.core.exter.Order
import com.zenrevex.core.exter.PayResultListener
import com.zenrevex.core.exter.RoleUploadListener
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.inter.tp.TPSDKImpl
import com.zenrevex.core.service.GameOpsService
import com.zenrevex.core.ui.ops.AntiAddictionHelper
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.userPrefs
import com.zenrevex.core.utils.showPayFailure
import java.lang.ref.WeakReference
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal abstract class BaseFusionSDKImpl : IGameSDKInterface {
    /**
     * Held weakly so the SDK does not keep a finished activity in memory; readers must handle both
     * a null reference and a cleared one.
     */
    var actRef: WeakReference<Activity>? = null
    /**
     * Starts as the application context and is replaced by the Application passed to init.
     */
    var appContext: Context = YYSApplication.applicationContext()
        private set
    /**
     * Passed to fusionOrder on each pay call; it stays empty unless a subclass assigns it.
     */
    protected var verinfo: Map<String, Any> = emptyMap()
    protected var bundle: Bundle? = null
        private set
    /**
     * Holds the wrapper built by setAccountChangeCallback, not the caller's listener itself, and
     * is null until that call.
     */
    var loginCallback: AccountChangeListener? = null
        private set
    protected var initResultListener: InitListener? = null
        private set
    /**
     * Rebuilt on every pay call; subclasses may also assign it, since its setter is protected.
     */
    var payResultListener: PayResultListener? = null
        protected set

    override fun onCreate(act: Activity) {
        actRef = WeakReference(act);
    }

    override fun setAccountChangeCallback(callback: AccountChangeListener?) {
        // Each event is forwarded only when callback is non-null, so a null callback still gets
        // the anti-addiction step on login success.
        loginCallback = object : AccountChangeListener {
            override fun onLoginSuccess(
                userId: String?,
                time: String?,
                gametoken: String?,
                sessid: String?,
            ) {
                callback?.onLoginSuccess(userId, time, gametoken, sessid)
                // Game begin is submitted here only when the third-party side does not run
                // anti-addiction itself.
                if (!TPSDKImpl.isAntiAddictionByTP()) {
                    AntiAddictionHelper.submitGameBegin(actRef)
                }
            }

            override fun onLogout() {
                callback?.onLogout()
            }

            override fun onLoginFailure(errorMsg: String?) {
                YLogger.d("onLoginFailure: ${errorMsg ?: ""}")
                callback?.onLoginFailure(errorMsg)
            }

            override fun onLoginCancel() {
                callback?.onLoginCancel()
            }
        }
    }

    fun checkRealAuth(callback: (isPass: Boolean, msg: String) -> Unit) {
        callback(true, "")
    }

    override fun setInitCallback(callback: InitListener?) {
        initResultListener = callback
    }

    override fun init(app: Application) {
        this.appContext = app
    }

    override fun login(act: Activity) {
        // The subclass runs its channel login and calls back with an age and its raw result map,
        // which go unchanged to afterFusionLogin.
        fusionInitAndLogin(act) { age, verinfo ->
            afterFusionLogin(act, age, verinfo)
        }
    }

    /**
     * 登录后处理.
     *
     * @param act
     * @param age
     * @param it 融合sdk返回的结果
     */
    abstract fun afterFusionLogin(
        act: Activity,
        age: Int,
        it: Map<String, Any>,
    )

    abstract fun fusionInitAndLogin(
        act: Activity,
        loginCallback: (Int, Map<String, Any>) -> Unit,
    )

    /**
     * 注销登出
     *
     *  @param act
     */
    override fun logout(act: Activity) {
        // The local session is cleared only when the hook reports true; on false nothing changes
        // and the game is not told.
        fusionLogout(act) {
            if (it) {
                onLogout()
            }
        }
    }

    abstract fun fusionLogout(act: Activity, logoutCallback: (Boolean) -> Unit)

    /**
     * 融合服务 orderid 生成
     */
    @Deprecated("服务端接口废弃")
    abstract fun afterFusionPay(
        serverid: String,
        ver: String,
        orderid: String,
        verinfo: Map<String, Any>,
    )


    override fun getUserId(): String {
        // Returns an empty string both when no user id is stored and when prefs return null.
        return userPrefs().getString("current_user_uid", "") ?: ""
    }


    override fun isLoggedIn(): Boolean {
        return LoginRepository.isLoggedIn
    }

    /**
     * With notify set to false the session is cleared without telling the game. The early return
     * means repeated logouts reach the listener at most once.
     */
    protected fun onLogout(notify: Boolean = true) {
        if (!isLoggedIn()) {
            YLogger.d("onLogout : not login yet")
            return
        }
        LoginRepository.logout()
        if (notify) {
            loginCallback?.onLogout()
        }
    }

    override fun setRoleData(
        act: Activity,
        roleId: String?,
        roleName: String?,
        roleLevel: String?,
        areaId: String?,
        areaName: String?,
        isNewRole: Boolean?,
        callback: RoleUploadListener?,
    ) {
        // Refused before any upload, so neither the own backend nor the fusion hook hears of the
        // role.
        if (!isLoggedIn()) {
            callback?.onRoleUploadFailure("用户未登录，无法操作")
            return
        }
        // The own-backend upload is started first but runs asynchronously, so the fusion hook does
        // not wait for it, and its outcome never reaches callback.
        submitRole2Main(roleId, roleName, roleLevel, areaId, areaName)
        fusionSetRole(
            act,
            roleId,
            roleName,
            roleLevel,
            areaId,
            areaName,
            isNewRole,
            callback
        )
    }

    override fun submitRoleData(
        act: Activity,
        roleId: String?,
        roleName: String?,
        roleLevel: String?,
        areaId: String?,
        areaName: String?,
        callback: RoleUploadListener?,
    ) {
        // Same guard as setRoleData: nothing is uploaded before login.
        if (!isLoggedIn()) {
            callback?.onRoleUploadFailure("用户未登录，无法操作")
            return
        }
        submitRole2Main(roleId, roleName, roleLevel, areaId, areaName)
        fusionSubmitRole(act, roleId, roleName, roleLevel, areaId, areaName, callback)
    }

    private fun submitRole2Main(
        roleId: String?,
        roleName: String?,
        roleLevel: String?,
        areaId: String?,
        areaName: String?,
    ) {
        // The attribution reporters hear of a new role and of each higher level.
        Tracker.instance.setRoleData(roleId, roleName, roleLevel, areaId, areaName)
        // Null fields are sent as empty strings; the result is only logged on the UI thread and
        // never reported to a caller.
        doAsync {
            val roleInfoResult = GameDataSource.uploadRoleInfo(
                roleId ?: "",
                roleName ?: "",
                roleLevel ?: "",
                areaId ?: "",
                areaName ?: ""
            )
            uiThread {
                if (roleInfoResult is Result.Success) {
                    YLogger.d("角色信息{ $roleName $areaName $roleLevel}上传成功 -> yysdk")
                } else if (roleInfoResult is Result.Error) {
                    roleInfoResult.exception.message.let {
                        YLogger.w(it ?: "角色信息上传失败 -> yysdk")
                    }
                }
            }
        }
    }

    abstract fun fusionSetRole(
        act: Activity,
        roleId: String?,
        roleName: String?,
        roleLevel: String?,
        areaId: String?,
        areaName: String?,
        isNewRole: Boolean?,
        callback: RoleUploadListener?,
    )

    abstract fun fusionSubmitRole(
        act: Activity,
        roleId: String?,
        roleName: String?,
        roleLevel: String?,
        areaId: String?,
        areaName: String?,
        callback: RoleUploadListener?,
    )

    override fun pay(act: Activity, orderInfo: Order, listener: PayResultListener?) {
        // The wrapper replaces any earlier one on each pay call. It is built before the login
        // check so that the not-logged-in failure also reaches act.showPayFailure.
        payResultListener = object : PayResultListener() {
            override fun onPaySuccess(sdkOrderId: String?) {
                listener?.onPaySuccess(sdkOrderId)
            }

            override fun onPayFailure(errorMsg: String?) {
                listener?.onPayFailure(errorMsg)
                showPayFailure(act, errorMsg)
            }

            override fun onPayCancel() {
                listener?.onPayCancel()
            }
        }
        // The failure passes through the wrapper, so the game listener is told and showPayFailure
        // also runs.
        if (!isLoggedIn()) {
            payResultListener?.onPayFailure("用户未登录，无法操作")
            return
        }
        //下订单到聚分发
        fusionOrder(orderInfo, verinfo) { result ->
            if (result.sourcenotice == 0) {
                //聚分发发起支付
                val sign =
                    result.placeorderinfo?.get("signature").toString()
                // A sourcenotice of 0 keeps payment in the fusion channel and uses the signature
                // from the placed order; any other value hands the order to GameSDKImpl with the
                // same wrapper. The empty lambda drops payCallback's values, so the outcome
                // reaches the game only through the listener.
                fusionPay(act, orderInfo, result, sign, payResultListener) { _, _ -> }
            } else {
                //第三方支付
                GameSDKImpl.instance.pay(act, orderInfo, payResultListener)
            }
        }
    }

    abstract fun fusionOrder(
        order: Order,
        it: Map<String, Any>,
        callback: (OrderResult) -> Unit,
    )

    /**
     * 融合服务 发起 下单支付
     * @param[orderInfo] 订单信息
     * @param[sign] 聚分发下订单获取的签名信息
     * @see fusionOrder
     * @param[payCallback] 给实际sdk的callback
     */
    abstract fun fusionPay(
        act: Activity,
        orderInfo: Order,
        orderResult: OrderResult,
        sign: String?,
        listener: PayResultListener?,
        payCallback: (ver: String, map: Map<String, Any>) -> Unit,
    )

    override fun clearData() {

    }

    /**
     * 需要弹窗
     */
    fun showCardPopup(act: Activity, user: User, age: Int = -1) {
        //实名信息初始化
        AccountDataSource.saveUser(user)
        KLog.e("登录完成之后进行防沉迷弹窗逻辑")
        // The popup check runs only for an age below 1, which includes the default -1. Example:
        // age 0, isrealname 0, idcardpopup 1 starts the service; age 18 skips it whatever the user
        // flags say.
        if (age < 1 && user.isrealname != 1 && user.idcardpopup == 1) {
            KLog.e("登录完成之后进行防沉迷弹窗逻辑 user.isrealname${user.isrealname} user.idcardpopup${user.idcardpopup}")
            GameOpsService.startRealAuthCheckService(act)
        }
    }

}
