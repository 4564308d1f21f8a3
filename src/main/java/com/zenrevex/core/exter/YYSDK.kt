/*
 * YYSDK is a single shared object that forwards a game's activity lifecycle, login, payment, role
 * reporting and exit calls to a game SDK supplied by SDKFactory, adding login checks and parameter
 * validation on the way. onCreate records whether login should start on its own and asks
 * SDKFactory.beforeInit; when that reports it cannot pass, permissions are requested and initSDK
 * follows. initSDK builds an internal InitListener and, once SDKFactory.init delivers its boolean,
 * creates gameSDK and attaches the stored account and init callbacks. Until gameSDK exists,
 * lifecycle calls do nothing and login only marks a pending request that init success then acts
 * on. onActivityResult also stores granted file-access URIs under FILE_PERMISSION and calls
 * filePathInit.
 */
package com.zenrevex.core.exter

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.net.Uri
import android.support.v4.provider.DocumentFile
import android.util.Log
import android.widget.Toast

import cn.gundam.sdk.shell.exception.AliLackActivityException
import cn.gundam.sdk.shell.exception.AliNotInitException

import com.bytedance.applog.AppLog
import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.data.model.db.AppDatabase
import com.zenrevex.core.inter.IGameSDKInterface
import com.zenrevex.core.inter.SDKFactory
import com.zenrevex.core.inter.Tracker
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.inter.createJsonFile
import com.zenrevex.core.inter.tp.TPSDKImpl
import com.zenrevex.core.ui.dialog.PopoutHelper
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.askPermissions
import com.zenrevex.core.utils.allPermissions
import com.zenrevex.core.utils.isInt
import com.zenrevex.core.utils.persistPrefs
import com.zenrevex.core.utils.requestPermissionsResult
import com.zenrevex.core.utils.setValue
import com.zenrevex.core.utils.toCachingList
import com.zenrevex.core.utils.toIntOrDefault
import com.zenrevex.core.utils.userPrefs

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.JvmStatic

/**
 * SDK 接口
 */
object YYSDK {

    private var TAG = "==YYSDK=="

    /**
     * Set only by setExitHelp; onExit and firmExit throw while it is still null.
     */
    private var exitHelper: ExitHelper? = null

    /**
     * Null until the SDKFactory.init callback runs and null again after onDestroy, so every
     * forwarding call here uses ?. and becomes a no-op in those windows.
     */
    private var gameSDK: IGameSDKInterface? = null
    /**
     * Built in initSDK and then either called directly or handed to the game SDK, depending on the
     * boolean from SDKFactory.init.
     */
    private var initResultListener: InitListener? = null
    /**
     * Kept here so a listener set before gameSDK exists can still be attached when initSDK creates
     * it.
     */
    private var loginCallback: AccountChangeListener? = null
    /**
     * The caller's init listener, set by setInitCallback; it is reached only through
     * initResultListener.
     */
    private var callback: InitListener? = null

    /**
     * Counts login calls made while gameSDK is null, used to show a waiting toast on every fifth
     * one.
     */
    private var hurryCount = AtomicInteger(0)
    /**
     * Set by login when it is called before init; onInitSuccess reads it to decide whether to
     * start login.
     */
    private var askLogin = AtomicBoolean(false)
    private var automaticLogin = false

    /**
     * SDK 初始化时需要的权限
     * @param act Activity
     */
    @JvmStatic
    fun onCreate(act: Activity) {
        // The one-argument form always turns automatic login on.
        onCreate(act, true)
    }

    /**
     * SDK 初始化时需要的权限
     * @param act Activity
     * @param automaticLogin 是否自动拉起登录
     */
    @JvmStatic
    fun onCreate(act: Activity, automaticLogin: Boolean) {
        Log.d(TAG, "onCreate")
        this.automaticLogin = automaticLogin
        // Only a false canPass leads to the permission request and then initSDK; a true result
        // triggers nothing here.
        SDKFactory.beforeInit { canPass ->
            if (!canPass) {
                requestPrivacyPermissions(act)
            }
        }
    }

    /**
     * 首先请求隐私政策中声明的权限
     * @param act Activity
     */
    fun requestPrivacyPermissions(act: Activity) {
        // Request code 11 asks for allPermissions, and initSDK is run from the result's finally
        // handler.
        act.askPermissions(allPermissions, 11) {
            it.finally { initSDK(act) }
        }
    }

    /**
     * SDK 初始化
     * @param act Activity
     */
    fun initSDK(act: Activity) {
        // The YYSApplication flag keeps YConfig.init to a single run per process, even if initSDK
        // is called again after onDestroy.
        if (!YYSApplication.configInited) {
            YYSApplication.configInited = true
            YConfig.init(YYSApplication.instance)
        }
        // Guards against building a second listener and SDK while one is already assigned.
        if (gameSDK == null) {
            initResultListener = object : InitListener {
                override fun onInitSuccess() {
                    callback?.onInitSuccess()
                    // Login starts if a login was requested before init finished or automatic
                    // login is on; getAndSet returns the earlier request flag and sets it to true.
                    if (this@YYSDK.askLogin.getAndSet(true) || automaticLogin) {
                        gameSDK?.login(act)
                    }
                }

                override fun onInitFailure(message: String?) {
                    callback?.onInitFailure(message)
                }
            }
            YLogger.d("init sdk...")
            // The callback's boolean both selects which SDK getGameSDK returns and decides below
            // who reports init success.
            SDKFactory.init(act, TPSDKImpl.isFu(), initResultListener) {
                gameSDK = SDKFactory.getGameSDK(it)
                Tracker.instance.prepare(YYSApplication.instance!!)
                YLogger.i("实例化完成 ${TPSDKImpl.isFu()} $it")

                // The account listener is attached before init so events raised during init can
                // reach it.
                gameSDK?.setAccountChangeCallback(loginCallback)
                // With false, success is reported here right after init and onCreate; with true,
                // the listener is registered first and reporting success is left to the SDK.
                if (!it) {
                    gameSDK?.init(act.application)
                    gameSDK?.onCreate(act)
                    initResultListener?.onInitSuccess()
                } else {
                    gameSDK?.setInitCallback(initResultListener)
                    gameSDK?.init(act.application)
                    gameSDK?.onCreate(act)
                }
            }

            AppDatabase.instance.userDao()
        }
    }

    /**
     * 请求权限
     * @param act Activity
     * @param requestCode Int
     * @param thePermissions Array<out String>
     * @param theGrantResults IntArray
     */
    @JvmStatic
    fun onRequestPermissionsResult(act: Activity, requestCode: Int, thePermissions: Array<String>, theGrantResults: IntArray) {
        YLogger.d("onRequestPermissionsResult")
        // Hands the result to the shared permission helper, which pairs it with the askPermissions
        // request by its code.
        requestPermissionsResult(act, requestCode, thePermissions, theGrantResults)
    }

    /**
     * 开始
     * @param act Activity
     */
    @JvmStatic
    fun onStart(act: Activity) {
        YLogger.d("onStart")
        gameSDK?.onStart(act)
    }

    /**
     * 重进游戏
     * @param act Activity
     */
    @JvmStatic
    fun onResume(act: Activity) {
        YLogger.d("onResume")
        gameSDK?.onResume(act)
        // AppLog is told about resume and pause only; start, stop and restart go to the game SDK
        // alone.
        AppLog.onResume(act)
    }

    /**
     * 暂停
     * @param act Activity
     */
    @JvmStatic
    fun onPause(act: Activity) {
        YLogger.d("onPause")
        gameSDK?.onPause(act)
        AppLog.onPause(act)
    }

    /**
     * 停止
     * @param act Activity
     */
    @JvmStatic
    fun onStop(act: Activity) {
        YLogger.d("onStop")
        gameSDK?.onStop(act)
    }

    /**
     * 销毁游戏
     * @param act Activity
     */
    @JvmStatic
    fun onDestroy(act: Activity) {
        YLogger.d("onDestroy")
        gameSDK?.onDestroy(act)
        // Dropping the reference makes isLoggedIn false and lets a later initSDK build a fresh SDK
        // instance.
        gameSDK = null
    }

    /**
     * Activity 重新启动时通知 SDK
     * @param act Activity
     */
    @JvmStatic
    fun onRestart(act: Activity) {
        YLogger.d("onRestart")
        gameSDK?.onRestart(act)
    }

    /**
     * Activity再次启动时，会回调onNewIntent方法，并携带原来onCreate()方法中intent数据的引用。
     * @param act Activity
     * @param intent Intent
     */
    @JvmStatic
    fun onNewIntent(act: Activity, intent: Intent) {
        YLogger.d("onNewIntent")
        gameSDK?.onNewIntent(act, intent)
    }

    /**
     * 文件访问权限
     * @param act Activity
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    @JvmStatic
    fun onActivityResult(act: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        YLogger.d("onActivityResult")
        KLog.e("onActivityResult")
        // The game SDK gets every result, cancelled ones included, before the local file-access
        // handling.
        gameSDK?.onActivityResult(act, requestCode, resultCode, data)

        // The request codes handled below are acted on only when the user completed the picker.
        if (resultCode != RESULT_OK) {
            return
        }

        when (requestCode) {
            // Codes 6661 and 6664 store the returned URI as-is and then call filePathInit.
            6661 -> {
                val uri: Uri = data?.data ?: return
                KLog.e("$uri")
                persistPrefs().setValue("FILE_PERMISSION", uri.toString())
                AppDatabase.instance.filePathInit()
            }
            // 请求文件权限
            6663 -> {
                // Code 6663 returns a document tree; its read permission is made persistable so
                // the URI stays usable across restarts.
                val uri: Uri = data?.data ?: return
                // 持久化读取权限
                act.contentResolver.takePersistableUriPermission(uri, FLAG_GRANT_READ_URI_PERMISSION)
                KLog.e("$uri")
                // If the tree holds yysdk.txt, that file's URI is stored; otherwise createJsonFile
                // receives the tree URI.
                val fileUri = getTextUri(act, uri)
                if (fileUri == null) {
                    createJsonFile(uri)
                } else {
                    persistPrefs().setValue("FILE_PERMISSION", fileUri.toString())
                    AppDatabase.instance.filePathInit()
                }
            }
            6664 -> {
                val uri: Uri = data?.data ?: return
                KLog.e("$uri")
                persistPrefs().setValue("FILE_PERMISSION", uri.toString())
                AppDatabase.instance.filePathInit()
            }
        }
    }

    //region SDK 接口
    /**
     * 设置账号变更监听器
     * @param callback AccountChangeListener?
     */
    @JvmStatic
    fun setAccountChangeCallback(callback: AccountChangeListener?) {
        Log.d(TAG, "setAccountChangeCallback")
        // Applied now if the SDK exists, and again by initSDK when it is created later.
        this.loginCallback = callback
        gameSDK?.setAccountChangeCallback(loginCallback)
    }

    /**
     * 初始化结果监听器
     * @param callback InitListener?
     */
    @JvmStatic
    fun setInitCallback(callback: InitListener?) {
        // Only initResultListener reads this, so it must be set before init finishes to receive
        // the result.
        this.callback = callback
    }

    /**
     * 登录接口
     * @param act Activity
     */
    @JvmStatic
    fun login(act: Activity) {
        Log.d(TAG, "login")
        if (gameSDK == null) {
            // The first through fourth early calls stay silent, the fifth shows the toast and
            // resets the count, so the tenth shows it again.
            if (hurryCount.incrementAndGet() == 5) {
                Toast.makeText(act, "初始化中...", Toast.LENGTH_SHORT).show()
                hurryCount.set(0)
            }
            // Records the pending login for onInitSuccess instead of dropping the call.
            askLogin.compareAndSet(false, true)
        } else
            gameSDK?.login(act)
    }

    /**
     * 支付接口
     * @param act Activity
     * @param orderInfo Order
     * @param listener PayResultListener?
     */
    @JvmStatic
    fun pay(act: Activity, orderInfo: Order, listener: PayResultListener?) {
        Log.d(TAG, "pay")
        // isLoggedIn is false while gameSDK is null, so payments before init fail here through the
        // listener.
        if (!isLoggedIn()) {
            listener?.onPayFailure("用户未登录，无法操作")
            return
        }
        // Order id and goods name must be non-blank and payAmount must pass isInt before anything
        // is forwarded.
        if (orderInfo.orderId.isNullOrBlank()
            || orderInfo.goodsName.isNullOrBlank()
            || !orderInfo.payAmount.isInt()
        ) {
            listener?.onPayFailure("支付参数有误")
            YLogger.e("pay：支付参数有误,要求：\n订单 Id、商品名称不能为空，支付金额需为整数")
            return
        }
        YLogger.i("Order ${orderInfo.orderId}")
        YLogger.d(
            "\n\tName:${orderInfo.goodsName}" +
                "\n\tDescription:${orderInfo.goodsDesc ?: ""}" +
                "\n\t透传信息：${orderInfo.extrainfo ?: ""}"
        )
        // The order is recorded with Tracker before gameSDK.pay runs, so it is counted whatever
        // the payment outcome.
        Tracker.instance.placeAnOrder(orderInfo.payAmount?.toDouble())

        gameSDK?.pay(act, orderInfo, listener)
    }

    /**
     * 切换当前登录账号
     * 将要作废，请使用 logout
     * @param act Activity
     */
    @Deprecated(message = "此方法已弃用，请使用 YYSDK.logout")
    @JvmStatic
    fun changeAccount(act: Activity) {
        if (!isLoggedIn()) {
            YLogger.d("changeAccount：用户未登录，无法操作")
            return
        }
        gameSDK?.logout(act)
    }

    /** 注销账号、退出登录 */
    @JvmStatic
    fun logout(act: Activity) {
        // The popup timer is cancelled first, even when no user is logged in.
        PopoutHelper.cancelTimer()
        Log.d(TAG, "logout")
        if (!isLoggedIn()) {
            // When not logged in, the stored current_user entry is cleared before returning.
            userPrefs().setValue("current_user", "")
            YLogger.d("logout：用户未登录，无法操作")
            return
        }
        gameSDK?.logout(act)
    }

    /**
     * 角色上传
     * @param act Activity
     * @param roleId String 角色id
     * @param roleName String 角色昵称
     * @param roleLevel String 角色等级
     * @param areaId String 角色区服 id
     * @param areaName String 角色区服名字
     * @param isNewRole Boolean 是否为创角
     * @param listener RoleUploadListener?
     */
    @JvmStatic
    fun setRoleData(
        act: Activity,
        roleId: String?,
        roleName: String?,
        roleLevel: String?,
        areaId: String?,
        areaName: String?,
        isNewRole: Boolean?,
        listener: RoleUploadListener?
    ) {
        Log.d(TAG, "setRoleData")
        if (!isLoggedIn()) {
            YLogger.d("RoleUpload ==> 用户未登录，无法操作")
            listener?.onRoleUploadFailure("用户未登录，无法操作")
            return
        }
        // roleName only has to be non-null and may be blank, while the id and area fields must be
        // non-blank.
        if (roleId.isNullOrBlank()
            || roleName == null
            || areaId.isNullOrBlank()
            || areaName.isNullOrBlank()
        ) {
            YLogger.e("submitRoleData：角色参数有误")
            listener?.onRoleUploadFailure("角色参数请勿为空")
            return
        }
        // A non-integer level is only logged; toIntOrDefault is given 1 as its fallback, and the
        // result is sent as a string.
        if (!roleLevel.isInt()) {
            YLogger.e("submitRoleData：角色等级应为整型")
        }
        gameSDK?.setRoleData(
            act,
            roleId,
            roleName,
            roleLevel.toIntOrDefault(1).toString(),
            areaId,
            areaName,
            isNewRole,
            listener
        )
    }

    /**
     * 游戏数据上传
     * @param act Activity
     * @param roleId String 角色id
     * @param roleName String 角色昵称
     * @param roleLevel String 角色等级
     * @param areaId String 角色区服 id
     * @param areaName String 角色区服名字
     * @param listener RoleUploadListener?
     */
    @JvmStatic
    fun submitRoleData(
        act: Activity,
        roleId: String?,
        roleName: String?,
        roleLevel: String?,
        areaId: String?,
        areaName: String?,
        listener: RoleUploadListener?
    ) {
        Log.d(TAG, "submitRoleData")
        if (!isLoggedIn()) {
            YLogger.d("RoleUpload ==> 用户未登录，无法操作")
            listener?.onRoleUploadFailure("用户未登录，无法操作")
            return
        }
        if (roleId.isNullOrBlank()
            || roleName == null
            || areaId.isNullOrBlank()
            || areaName.isNullOrBlank()
        ) {
            YLogger.e("submitRoleData：角色参数有误")
            listener?.onRoleUploadFailure("角色参数请勿为空")
            return
        }
        if (!roleLevel.isInt()) {
            YLogger.e("submitRoleData：角色等级应为整型")
        }
        // Same login check and validation as setRoleData, without the isNewRole flag.
        gameSDK?.submitRoleData(
            act,
            roleId,
            roleName,
            roleLevel.toIntOrDefault(1).toString(),
            areaId,
            areaName,
            listener
        )
    }

    /**
     * 退出游戏
     * @param act Activity
     * @param callback OnExitCallback
     */
    @JvmStatic
    @Throws(AliLackActivityException::class, AliNotInitException::class)
    fun exit(act: Activity, callback: OnExitCallback?) {
        Log.d(TAG, "exit")
        // With a callback, the SDK's result is wrapped: confirm is forwarded and then
        // LoginRepository.exit runs, cancel is forwarded, and any other code is dropped.
        if (callback != null) {
            gameSDK?.exit(
                act,
                object : OnExitCallback {
                    override fun onExit(code: Int) {
                        when (code) {
                            YYStatusCode.EXIT_CONFIRM -> {
                                callback.onExit(YYStatusCode.EXIT_CONFIRM)
                                LoginRepository.exit()
                            }
                            YYStatusCode.EXIT_CANCEL -> callback.onExit(YYStatusCode.EXIT_CANCEL)
                        }
                    }
                }
            )
        } else {
            // With no callback, null goes straight to the game SDK.
            gameSDK?.exit(act, callback)
        }
    }

    /**
     * 部分渠道有特殊配置需要在这里设置
     * @param helper ExitHelper
     */
    @JvmStatic
    fun setExitHelp(helper: ExitHelper) {
        Log.d(TAG, "setExitHelp")
        exitHelper = helper
    }

    /** 执行退出，与 exit 配套使用 */
    @JvmStatic
    fun onExit() {
        Log.d(TAG, "onExit")
        if (exitHelper == null) {
            // A plain Throwable is thrown, so callers catching only Exception will not catch it.
            throw Throwable("没有设置ExitHelper")
        } else {
            exitHelper?.exit()
        }
    }

    /** 确实要退出游戏，清理数据 */
    @JvmStatic
    fun firmExit() {
        if (exitHelper == null) {
            throw Throwable("没有设置ExitHelper")
        } else {
            // The helper's confirm runs first, then the SDK's data is cleared, then
            // LoginRepository exits.
            exitHelper?.exitConfirm()
            clearData()
            LoginRepository.exit()
        }
    }

    /** 清数据 */
    fun clearData() {
        gameSDK?.clearData()
    }
    //endregion

    //region Tracker 数据埋点接口
    /**
     * 通关关键关卡时调用
     */
    @JvmStatic
    fun onPassKeyGameCard() {
        Tracker.instance.onPassKeyGameCard()
    }

    /**
     * 角色vip等级提升时
     * @param vipLevel Int
     */
    @JvmStatic
    fun onVipLevelUp(vipLevel: Int) {
        Tracker.instance.onVipLevelUp(vipLevel)
    }

    /**
     * 游戏打开时候调用
     */
    @JvmStatic
    fun onPageResume() {
        Tracker.instance.onPageResume()
    }

    /**
     * 游戏关闭时候调用
     */
    @JvmStatic
    fun onPagePause() {
        Tracker.instance.onPagePause()
    }
    //endregion

    //region Utils
    fun getTextUri(context: Activity, uri: Uri): Uri? {
        // fromTreeUri may give null, and then no file URI is returned.
        val treeFile =
            DocumentFile.fromTreeUri(context, uri) ?: return null
        // Children are scanned in listing order and each name and URI is logged; the first one
        // named yysdk.txt wins.
        treeFile.listFiles().toCachingList().forEach {
            KLog.e(it.name)
            KLog.e(it.uri)
            if (it.name == "yysdk.txt") {
                return it.uri
            }
        }
        return null
    }

    /**
     * Returns a fixed version string; nothing is read from the game SDK.
     */
    @JvmStatic
    fun getSDKVersion(): String {
        return "4.0.7"
    }

    /**
     * 判断是否具有退出游戏的功能
     * @return Boolean
     */
    @JvmStatic
    fun isExitExecute(): Boolean = gameSDK?.isExitExecute() ?: true

    /**
     * 当前是否登录
     * @return Boolean
     */
    @JvmStatic
    fun isLoggedIn(): Boolean = gameSDK?.isLoggedIn() ?: false
    //endregion
}
