/*
 * Declares the calls a game makes on the SDK: initialization, login and account state, payment,
 * exit, role data upload and forwarding of Activity lifecycle callbacks. Each Activity-bound call
 * receives the Activity as an argument, and SDKFactory.getGameSDK returns one of two
 * implementations typed as this interface.
 */
package com.zenrevex.core.inter

import android.app.Activity
import android.app.Application
import android.content.Intent
import cn.gundam.sdk.shell.exception.AliLackActivityException
import cn.gundam.sdk.shell.exception.AliNotInitException
import com.zenrevex.core.exter.AccountChangeListener
import com.zenrevex.core.exter.InitListener
import com.zenrevex.core.exter.OnExitCallback
import com.zenrevex.core.exter.Order
import com.zenrevex.core.exter.PayResultListener
import com.zenrevex.core.exter.RoleUploadListener

/**
 * desc: 游戏SDK最核心的接口
 *
 */
interface IGameSDKInterface {

    /**
     * The listener is nullable, so a payment can be started without receiving its result.
     */
    fun pay(act: Activity, orderInfo: Order, listener: PayResultListener?)

    /**
     * 不要轻易调用
     */
    fun clearData()

    @Throws(AliLackActivityException::class, AliNotInitException::class)
    fun exit(act: Activity, callback: OnExitCallback?)

    fun isLoggedIn(): Boolean

    fun login(act: Activity)

    fun logout(act: Activity)

    fun getUserId(): String

    fun setAccountChangeCallback(callback: AccountChangeListener?)

    fun init(app: Application)

    /**
     * The methods from here to onActivityResult mirror the Activity callbacks of the same names
     * and take the Activity they come from.
     */
    fun onCreate(act: Activity)

    fun setInitCallback(callback: InitListener?)

    fun onNewIntent(act: Activity, intent: Intent)

    fun onStart(act: Activity)

    fun onResume(act: Activity)

    fun onRestart(act: Activity)

    fun onPause(act: Activity)

    fun onStop(act: Activity)

    fun onDestroy(act: Activity)

    fun onActivityResult(act: Activity, requestCode: Int, resultCode: Int, data: Intent?)
    /**
     * 是否需要退出执行
     */
    fun isExitExecute(): Boolean

    /**
     * Unlike submitRoleData, this also takes isNewRole; every argument except act may be null.
     */
    fun setRoleData(act: Activity, roleId: String?, roleName: String?,
                    roleLevel: String?, areaId: String?, areaName: String?,
                    isNewRole: Boolean?, callback: RoleUploadListener?)
    
    fun submitRoleData(act: Activity, roleId: String?, roleName: String?,
                       roleLevel: String?, areaId: String?, areaName: String?,
                       callback: RoleUploadListener?)
}
