/*
 * Sends app, login, role and payment events to up to three attribution SDKs, and sends a
 * device-and-user report to AccountDataSource. prepare must run first: it stores the Application
 * and tries each SDK with values from YConfig.jsonConfig, falling back to YConfig's own fields
 * when the first attempt returns false. Each SDK gets a flag that is set only when it starts. Most
 * event methods check the matching flag before calling that SDK, so events for an SDK that never
 * started are skipped. onTheMonitor builds the report and takes a number that each caller passes
 * to mark the kind of event.
 */
package com.zenrevex.core.inter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.MotionEvent
import android.widget.Toast
import com.bytedance.applog.AppLog
import com.bytedance.applog.GameReportHelper
import com.bytedance.applog.InitConfig
import com.kwai.monitor.log.TurboAgent
import com.kwai.monitor.log.TurboConfig
import com.reyun.tracking.sdk.Tracking
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.data.model.datasource.AccountDataSource
import com.zenrevex.core.utils.toIntOrDefault
import com.zenrevex.core.utils.userPrefs

class Tracker private constructor() {

    /**
     * Set only by prepare and read by the SDK init methods, so an init that runs before prepare
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Application

    companion object {
        /**
         * The constructor is private, so this lazily created object is the only instance, and
         * every caller shares its flags and role state.
         */
        val instance: Tracker by lazy {
            Tracker()
        }
    }

    fun prepare(context: Application) {
        mContext = context
        initTSDK()
    }

    private fun initTSDK() {
        val config = YConfig.jsonConfig
        // With no jsonConfig, all three arguments are null, so the first call returns false and
        // the YConfig fields are tried instead.
        if (!initTeaSDK(config?.app_name, config?.channel, config?.app_id)) {
            initTeaSDK(YConfig.logAppName, YConfig.channel, YConfig.logAppId)
        }
        if (!initReyunSDK(config?.reyun_key, config?.channel)) {
            initReyunSDK(YConfig.reyunKey, YConfig.channel)
        }
        if (!initKuaishouSDK(config?.ks_id, config?.ks_name, config?.ks_channel)) {
            initKuaishouSDK(YConfig.ksAppId, YConfig.ksAppName, YConfig.channel)
        }
        // Runs after all three inits, so its check of teaAdded and kuaishouAdded sees their final
        // values.
        onTheMonitor(1)
    }

    /**
     * Warns when targetSdkVersion is 23 or higher; shows a toast in debug builds.
     */
    private fun checkIn(context: Context) {
        if (YConfig.tsdkversion >= 23) {
            val hint = "当前的 targetSdkVersion 为 ${YConfig.tsdkversion}，为避免 Android 新版本的行为变更，请将 targetSdkVersion 设置为 22"
            YLogger.e(hint)
            if (YConfig.isDebug()) {
                Toast.makeText(context, hint, Toast.LENGTH_SHORT).apply {
                    show()
                }
            }
        }
    }

    /**
     * isSucc is true only for a non-null user. Types 0 and 1 report a login. Types 2 and 3 report
     * a register and then a login. Type 4 reports only a register. Any other type sends nothing.
     */
    fun setUserLogin(user: User?, loginType: Int) {
        var isSucc = false
        user?.also {
            if (teaAdded)
                AppLog.setUserUniqueID(user.uid)
            isSucc = true
        }
        when (loginType) {
            0, 1 -> {
                if (teaAdded)
                    GameReportHelper.onEventLogin((loginType).toString(), isSucc);   //第二个参数为登录结果, 登录成功为 true, 登录失败为 false
                onTheMonitor(3)
                // Reyun receives the login only when it succeeded, whereas Tea receives it with a
                // true or false result.
                if (isSucc && reyunAdded)
                    Tracking.setLoginSuccessBusiness(user?.uid)
            }
            2, 3, 4 -> {
                if (teaAdded)
                    GameReportHelper.onEventRegister((loginType).toString(), isSucc);
                onTheMonitor(2)
                if (kuaishouAdded)
                    TurboAgent.onRegister()
                // With a null user, Tea still gets a register with false, but Reyun gets no
                // register and no login is sent for types 2 and 3.
                user?.let {
                    if (reyunAdded)
                        Tracking.setRegisterWithAccountID(user.uid)
                    if (loginType != 4) {
                        if (teaAdded)
                            GameReportHelper.onEventLogin((loginType).toString(), isSucc);   //第二个参数为登录结果, 登录成功为 true, 登录失败为 false
                        if (reyunAdded)
                            Tracking.setLoginSuccessBusiness(user.uid)
                    }
                }
            }
            else -> {

            }
        }

    }

    /**
     * These three fields remember what has already been reported, so role creation and level-ups
     * are sent once and are not repeated.
     */
    private var mRoleId = ""
    private var mRoleName = ""
    private var mLatestLevel = 0
    fun setRoleData(
        roleId: String?,
        roleName: String?,
        roleLevel: String?,
        areaId: String?,
        areaName: String?,
    ) {

        // Creation is reported only while the stored id is empty. A first call with "r1" reports
        // it, and a later "r2" is ignored. A null roleId stores "", so the next call reports
        // again.
        if (TextUtils.isEmpty(mRoleId)) {
            if (teaAdded)
                GameReportHelper.onEventCreateGameRole(roleId);//游戏侧需要使用具体参数名
            mRoleId = roleId ?: ""
        }
        if (TextUtils.isEmpty(mRoleName)) {
            if (kuaishouAdded)
                TurboAgent.onGameCreateRole(roleName)
            mRoleName = roleName ?: ""
        }
        // A null level stays 0. Otherwise the string is converted with toIntOrDefault, given 0 as
        // the default.
        var tempLevel = 0
        roleLevel?.also {
            tempLevel = roleLevel.toIntOrDefault(0)
        }

        // Only rises are sent. Levels 3, 5, 4 report 3 and 5 and skip 4, and level 0 is never sent
        // because mLatestLevel starts at 0.
        if (mLatestLevel < tempLevel) {
            if (teaAdded)
                GameReportHelper.onEventUpdateLevel(tempLevel);//游戏侧需要使用具体参数名
            if (kuaishouAdded)
                TurboAgent.onGameUpgradeRole(tempLevel)
            mLatestLevel = tempLevel
        }
    }

    /**
     * Only the Tea user id is cleared. mRoleId, mRoleName and mLatestLevel keep their values.
     */
    fun setUserLogout() {
        if (teaAdded)
            AppLog.setUserUniqueID(null)
    }

    /**
     * A null amount sends nothing.
     */
    fun placeAnOrder(purchaseAmount: Double?) {
        if (kuaishouAdded)
            purchaseAmount?.let {
                TurboAgent.onPay(purchaseAmount)
            }
    }

    fun setPayment(
        goodsName: String,
        orderid: String,
        payMethod: String,
        currencyType: String,
        currencyAmount: String,
        isSuccess: Boolean,
    ) {
        // Each conversion may throw on a malformed amount, for example "abc".toFloat(). Events sent
        // before the throw stay sent, later ones are skipped, and the exception is only logged.
        // The purchase event takes whole units, so "6.5" reports 6 there.
        try {
            if (reyunAdded) {
                Tracking.setOrder(orderid, currencyType, currencyAmount.toFloat());
                if (isSuccess) {
                    Tracking.setPayment(orderid, payMethod, currencyType, currencyAmount.toFloat());
                }
            }
            GameReportHelper.onEventPurchase(
                null,
                goodsName, orderid, 1, payMethod, currencyType,
                isSuccess, currencyAmount.toDouble().toInt()
            )
            if (kuaishouAdded)
                TurboAgent.onOrderPayed(currencyAmount.toDouble())
            // Reached only if every amount conversion above succeeded.
            onTheMonitor(4)
        } catch (e: Exception) {
            YLogger.w(e)
        }
    }

    /**
     * These flags are set to true only by the matching init method and are never cleared.
     */
    private var reyunAdded = false
    private var teaAdded = false
    private var kuaishouAdded = false

    /**
     * tea SDK
     */
    private fun initTeaSDK(
        appName: String?,
        channel: String?,
        appid: String?
    ): Boolean {
        YLogger.i("TeaSDK Init start")
        // Any null or empty value returns false and sets no flag.
        if (appName.isNullOrEmpty() || appid.isNullOrEmpty() || channel.isNullOrEmpty())
            return false
        // Tea starts only when initData.logreport is "jrtt". Otherwise both the first attempt and
        // the fallback return false.
        if (YConfig.initData?.logreport == "jrtt") {
            val config = InitConfig(appid, channel)
            config.setUriConfig(0) // 默认为中国大陆，如果地区不属于中国，请填写其他参数。
            config.setEnablePlay(true)
            config.setAbEnable(YConfig.isDebug())
            config.setAutoStart(true)
            teaAdded = true
            AppLog.init(mContext, config)
            YLogger.i("TeaSDK Init Success")
            return true
        }
        return false
    }

    /**
     * reyun SDK
     */
    private fun initReyunSDK(
        appKey: String?,
        channel: String?
    ): Boolean {
        YLogger.i("ReYunSDK Init start")
        // The reyunAdded check keeps a second prepare call from starting Reyun again.
        if (appKey.isNullOrEmpty() || channel.isNullOrEmpty() || reyunAdded)
            return false
        Tracking.initWithKeyAndChannelId(
            mContext,
            appKey,
            channel
        )
        Tracking.setDebugMode(YConfig.isDebug())
        reyunAdded = true
        YLogger.i("ReYunSDK Init Success")
        return true
    }

    /**
     * kuaishou sdk
     */
    private fun initKuaishouSDK(
        appid: String?,
        appName: String?,
        channel: String?
    ): Boolean {
        YLogger.i("KuaishouSDK Init start")
        if (appName.isNullOrEmpty() || appid.isNullOrEmpty() || channel.isNullOrEmpty())
            return false
        // Kuaishou needs logreport to be "kuaishou". Because logreport is a single string, Tea and
        // Kuaishou cannot both start in one run.
        if (YConfig.initData?.logreport == "kuaishou") {
            val turboConfig = TurboConfig.TurboConfigBuilder.create(mContext)
                .setAppId(appid)
                .setAppName(appName)
                .setAppChannel(channel)
                .setEnableDebug(YConfig.isDebug())
                .build()
            TurboAgent.init(turboConfig)
            kuaishouAdded = true
            return true
        }
        return false
    }

    /**
     * Returns without sending when initData or logreport is null, when logreport is empty, or when
     * neither Tea nor Kuaishou started. Reyun alone does not enable the report.
     */
    fun onTheMonitor(finishtype: Int) {
        YConfig.initData?.apply {
            logreport?.also { logreport ->
                if (logreport.isEmpty() || (!teaAdded && !kuaishouAdded))
                    return
                val hashMap = mutableMapOf<String, Any>()
                hashMap["act"] = "appreported"
                hashMap["appid"] = YConfig.appId
                hashMap["source"] = logreport
                hashMap["channel"] = YConfig.channel
                hashMap["finishtype"] = finishtype
                // The time is sent in whole seconds, so 12345 ms becomes 12.
                hashMap["ctime"] = System.currentTimeMillis() / 1000
                // The uid is an empty string when no current_user_uid is stored.
                hashMap["uid"] = userPrefs().getString("current_user_uid", "") ?: ""
                hashMap["imei"] = YConfig.getImei()
                hashMap["androidid"] = YConfig.androidId
                hashMap["oaid"] = YConfig.mOaid
                hashMap["gaid"] = YConfig.gaid
                hashMap["ua"] = YConfig.ua
                YConfig.initData?.apply {
                    if (!this.logreport.isNullOrEmpty())
                        AccountDataSource.onTheMonitor(hashMap)
                }
            }
        }

    }

    fun onPassKeyGameCard() {
        if (kuaishouAdded)
            TurboAgent.onPassKeyGameCard()
    }

    fun onVipLevelUp(vipLevel: Int) {
        if (kuaishouAdded)
            TurboAgent.onVipLevelUp(vipLevel)
    }

    /**
     * Every resume also counts as an app-active event.
     */
    fun onPageResume() {
        if (kuaishouAdded) {
            TurboAgent.onPageResume()
            TurboAgent.onAppActive()
        }
    }

    fun onPagePause() {
        if (kuaishouAdded)
            TurboAgent.onPagePause()
    }

    fun onTouchEventDispatch(act: Activity, ev: MotionEvent?) {
    }

    fun exit() {
        Tracking.exitSdk()
    }

    fun onLifeCycleCreate(act: Activity) {

    }

    fun onLifeCycleStart(act: Activity) {

    }

    fun onLifeCycleResume(act: Activity) {

    }

    fun onLifeCyclePause(act: Activity) {

    }

    fun onLifeCycleStop(act: Activity) {

    }

    fun onLifeCycleDestroy(act: Activity) {

    }
}
