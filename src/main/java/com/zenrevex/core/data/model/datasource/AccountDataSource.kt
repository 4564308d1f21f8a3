/*
 * Wraps the account endpoints behind blocking calls that each return a Result: device init, login
 * and registration, fusion login, SMS, password reset and change, phone binding, real-name checks,
 * customer-service info and monitor reporting. Most methods follow one path: build arguments with
 * RootService.getRequestArgs, call execute(), read body(), pass any popout to a dialog handler,
 * then map code 200 to Result.Success and anything else to Result.Error. Every thrown error,
 * including a null body hitting `!!`, is caught and returned as Result.Error, not rethrown. The
 * object shares session state with callers: init fills mToken, mSessid and YConfig.initData. Login
 * then reads isaddict from initData, and clean resets the per-user state.
 */
package com.zenrevex.core.data.model.datasource

import com.zenrevex.core.data.beans.LogInType
import com.zenrevex.core.data.beans.RealAuthResult
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.beans.Service
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.data.model.api.AccountService
import com.zenrevex.core.data.model.api.MonitorService
import com.zenrevex.core.data.model.api.FusionService
import com.zenrevex.core.data.model.api.RootService
import com.zenrevex.core.data.model.db.AppDatabase
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.inter.tp.TPSDKImpl
import com.zenrevex.core.ui.dialog.handlePopout
import com.zenrevex.core.ui.dialog.loginHandlePopout
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.normalPrefs
import com.zenrevex.core.utils.setValue
import com.zenrevex.core.utils.userPrefs
import java.io.IOException
import org.json.JSONObject

object AccountDataSource {

    /**
     * Written by init only when the response has both a non-blank token and a non-blank sessid. A
     * non-empty value makes later init calls return success without any request, and clean does
     * not reset it.
     */
    var mToken: String = ""
    var mSessid: String = ""
    /**
     * Set by login and fusionLogin from the returned user, and reset to empty by clean.
     */
    var mUserSessid: String = "" // 用户登录成功之后的凭证
    /**
     * These three customer-service contacts stay empty until getService succeeds with non-null
     * data.
     */
    var mCSPhone: String = ""
    var mCWechat: String = ""
    var mCSQQ: String = ""
    /**
     * Within this object it is only ever cleared, by clean.
     */
    var mRealAuth: RealAuthResult? = null // 实名信息
        private set

    /**
     * The uid comes from the "current_user_uid" key that login and fusionLogin write. When the key
     * is missing it defaults to "", and the lookup still runs with that value.
     */
    fun getCurrentUser(): User? {
        val uid =
            userPrefs().getString("current_user_uid", "")
        return queryUser(uid)
    }

    /**
     * A null uid returns null without touching the database. A missing database instance or any
     * exception from the DAO also yields null, so callers cannot tell an absent user from a failed
     * lookup.
     */
    fun queryUser(uid: String?): User? {
        if (uid == null) return null
        return try {
            AppDatabase.instance
                ?.userDao()
                ?.findByUid(uid)
        } catch (e: Exception) {
            null
        }
    }

    fun saveUser(user: User) {
        // The in-memory user is updated before the insert, so it still changes when
        // AppDatabase.instance is null and nothing is persisted.
        YConfig.user = user
        val helper = AppDatabase.instance?.userDao()
        helper?.insert(user)
    }

    /**
     * The Boolean in Success means the server sent a popout, not that anything was initialised. It
     * is true only when data.popout is non-null and code is 200.
     */
    fun beforeInit(): Result<Boolean> =
        try {
            val args = RootService.getRequestArgs2(LinkedHashMap())
            val result = AccountService.instance
                .beforeInit(
                    args
                ).execute()
            KLog.e(result.body())

            // The popout is handled before the code check, so it is shown even when the request
            // fails.
            handlePopout(result.body()!!.data?.popout)

            if (result.body()!!.code == 200) {
                Result.Success(result.body()!!.data?.popout != null)
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }
        } catch (e: Throwable) {
            // When the exception has no message, its class name becomes the message instead.
            Result.Error(Exception(e.message ?: e.javaClass.name, e))
        }


    /**
     * isFusion only picks the endpoint, FusionService.init or AccountService.sdkInit, and both
     * receive the same device arguments.
     */
    fun init(isFusion: Boolean = false): Result<Boolean> {

        return try {
            // This return leaves the whole function from inside the try, so an initialised session
            // never re-sends device data.
            if (mToken.isNotEmpty()) return Result.Success(true)

            // Null systeminfo and ua are sent as empty strings. The other identifiers are passed
            // as YConfig returns them.
            val args = RootService.getRequestArgs(
                mutableMapOf(
                    "mac" to YConfig.macAddress,
                    "imei" to YConfig.getImei(),
                    "androidId" to YConfig.androidId,
                    "oaid" to YConfig.mOaid,
                    "systeminfo" to (YConfig.systeminfo ?: ""),
                    "isactivate" to YConfig.isactivate,
                    "isconsent" to YConfig.getIsconsent(),
                    "ua" to (YConfig.ua ?: "")
                )
            )
            val result =
                if (isFusion) FusionService.instance
                    .init(args)
                    .execute() else AccountService.instance.sdkInit(
                    // sessid, token
                    args
                ).execute()

            handlePopout(result.body()!!.data?.popout)

            if (result.body()!!.code == 200) {
                val response = result.body()!!.data
                // The isNullOrBlank checks can only both be false when response is non-null, which
                // is what the `!!` and unguarded accesses below depend on.
                if (!response?.sessid.isNullOrBlank() && !response?.token.isNullOrBlank()) {
                    mToken = response?.token!!
                    mSessid = response.sessid

                    val pref = normalPrefs()

                    // The udid goes both to the DAO and to normal prefs, with null stored in prefs
                    // as "".
                    AppDatabase.instance?.userDao()?.setUdid(response.udid)
                    pref.setValue("udid", response?.udid ?: "")
                    // Each flag is a Boolean derived from the response: sdkfloat and
                    // customerservice and recommend must equal 1, usercentermenu must be non-null,
                    // and gift must be above 0. A null gift becomes 0 and therefore false.
                    pref.setValue("bubble_float", (response?.sdkfloat == 1))
                    pref.setValue("agreeurl", response?.agree ?: "")
                    pref.setValue("user_float", response?.usercentermenu != null)
                    pref.setValue("service_float", (response?.customerservice == 1))
                    pref.setValue("gift", (response?.gift ?: 0) > 0)
                    pref.setValue("recommend", (response?.recommend == 1))

                    // login and fusionLogin read isaddict from this object and fall back to -1
                    // while it is still null.
                    YConfig.initData = response

                    // Example: with isFu() true and iscutlogin null or 0 the flag is true, but
                    // iscutlogin 1 makes it false whatever isFu() says.
                    val isFu =
                        TPSDKImpl.isFu() && response?.iscutlogin != 1

                    pref.setValue("is_fu", isFu)
                    Result.Success(true)
                } else {
                    // Code 200 with a blank token or sessid is logged and reported as an
                    // IOException, leaving mToken empty so the next init retries.
                    YLogger.se(IOException("init failed: response body is NULL"))
                    Result.Error(IOException("init failed"))
                }
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }
        } catch (e: Throwable) {
            YLogger.se(e)
            Result.Error(Exception(e.message ?: e.javaClass.name, e))
        }
    }


    // 登录 注册 游客
    // type: 0 账号密码登录, 1 验证码登录, 2 账号注册, 3 手机号注册, 4 游客
    fun login(
        username: String,
        password: String,
        type: Int,
        realName: String = "",
        idCard: String = ""
    ): Result<User> {

        return try {
            // type selects both the endpoint and the field names. The two login types share the
            // login endpoint and differ only in whether the second argument is sent as "password"
            // or "verifycode". Register and visitor use the register endpoint with "visitor" set
            // to 0 or 1.
            val result = when (type) {
                LogInType.LOGIN_NORMAL -> {
                    AccountService.instance.login(
                        RootService.getRequestArgs(
                            mutableMapOf(
                                "uname" to username,
                                "password" to password,
                                "isaddict" to (YConfig.initData?.isaddict ?: -1),
                                "udid" to (YConfig.getUniqueId() ?: "")
                            )
                        )
                    ).execute()

                }

                LogInType.LOGIN_SMS -> {
                    AccountService.instance.login(
                        RootService.getRequestArgs(
                            mutableMapOf(
                                "uname" to username,
                                "verifycode" to password,
                                "isaddict" to (YConfig.initData?.isaddict ?: -1),
                                "udid" to (YConfig.getUniqueId() ?: "")
                            )
                        )
                    ).execute()
                }

                LogInType.REGISTER_NORMAL -> {
                    AccountService.instance
                        .register(
                            if (YConfig.getRequiredIdCard())
                                RootService.getRequestArgs(
                                    mutableMapOf(
                                        "appid" to YConfig.appId,
                                        "ver" to (YConfig.channel ?: ""),
                                        "udid" to (YConfig.getUniqueId() ?: ""),
                                        "device" to "1",
                                        "sdkversion" to "4.0.7",
                                        "pkversion" to YConfig.appVersionName,
                                        "requestid" to System.currentTimeMillis(),
                                        "visitor" to 0,
                                        "uname" to username,
                                        "password" to password,
                                        "truename" to realName,
                                        "idcard" to idCard,
                                        "isaddict" to (YConfig.initData?.isaddict ?: -1)
                                    )
                                ) else RootService.getRequestArgs(
                                mutableMapOf(
                                    "visitor" to 0,
                                    "uname" to username,
                                    "password" to password,
                                    "isaddict" to (YConfig.initData?.isaddict ?: -1)
                                )
                            )
                        )
                        .execute()
                }

                LogInType.REGISTER_SMS -> {
                    AccountService.instance
                        .register(
                            if (YConfig.getRequiredIdCard()) RootService.getRequestArgs(
                                mutableMapOf(
                                    "visitor" to 0,
                                    "mobile" to username,
                                    "verifycode" to password,
                                    "truename" to realName,
                                    "idcard" to idCard,
                                    "isaddict" to (YConfig.initData?.isaddict ?: -1)
                                )
                            )
                            else RootService.getRequestArgs(
                                mutableMapOf(
                                    "visitor" to 0,
                                    "mobile" to username,
                                    "verifycode" to password,
                                    "isaddict" to (YConfig.initData?.isaddict ?: -1)
                                )
                            )
                        )
                        .execute()
                }

                // Visitor registration ignores username, password and the identity fields.
                LogInType.VISITOR -> {
                    AccountService.instance
                        .register(
                            RootService.getRequestArgs(
                                mutableMapOf(
                                    "visitor" to 1,
                                    "isaddict" to (YConfig.initData?.isaddict ?: -1)
                                )
                            )
                        )
                        .execute()
                }

                else -> {
                    // The throw is caught by the outer catch, so an unknown type comes back as
                    // Result.Error after being logged with the name and type.
                    throw IllegalArgumentException("Unknown LogInType")
                }
            }

            val user = result.body()!!.data
            // The login-specific popout handler runs before the code check, and its return value
            // is kept on the user as p.
            val loginHandlePopout = loginHandlePopout(user?.popout)

            if (result.body()!!.code == 200) {
                if (user != null) {
                    user.p = loginHandlePopout
                    // For the two SMS types the password argument holds a verification code, so it
                    // is never copied into the user. Example: LOGIN_SMS with "123456" leaves
                    // user.password as the server sent it.
                    if (user.password.isNullOrEmpty() && type != LogInType.LOGIN_SMS && type != LogInType.REGISTER_SMS) user.password = password
                    // A null mobile or one shorter than 7 characters is stored as "". For example
                    // "12345" becomes "".
                    if ((user.mobile ?: "").length < 7) user.mobile = ""
                    // saveUser also replaces YConfig.user, which changePwd and checkRealAuth read
                    // later.
                    saveUser(user)
                    mUserSessid = user.sessid

                    userPrefs().setValue("userurl", user.userurl)
                    userPrefs().setValue("current_user", user.userName)
                    userPrefs().setValue("current_user_password", null) // no password kept here (an earlier one is removed)
                    // This is the key getCurrentUser reads back, so it links the prefs session to
                    // the database row saved above.
                    userPrefs().setValue("current_user_uid", user.uid)

                    Result.Success(user)
                } else {
                    YLogger.se(IOException("login failed: user is NULL"))
                    Result.Error(IOException("login failed"))
                }


            } else {
                // On a failure code, a message inside data takes priority and is reported with the
                // extra arguments null and 1. Otherwise the top-level body message is used.
                val dataMsg = user?.msg
                if (dataMsg.isNullOrEmpty()) {
                    Result.Error(Exception(result.body()!!.msg))
                } else {
                    Result.Error(Exception(dataMsg), null, 1)
                }
            }

        } catch (e: Throwable) {
            YLogger.se(e, mapOf("name" to username, "type" to type))
            Result.Error(IOException(e.message, e))
        }
    }


    /**
     * Unlike login, this path does not call saveUser or touch YConfig.user or the stored password.
     * It only records the session id and the three user prefs.
     */
    fun fusionLogin(
        age: Int,
        info: Map<String, Any>
    ): Result<User> {
        return try {
            // The whole info map is serialised into one JSON string and sent as the single
            // "verinfo" field.
            val verinfo = JSONObject(info).toString()

            val fields = mutableMapOf(
                "verinfo" to verinfo,
                "isaddict" to (YConfig.initData?.isaddict ?: -1)
            )
            // An age of zero or below is left out of the request entirely.
            if (age > 0)
                fields["age"] = age

            val infos =
                RootService.getRequestArgs(fields)

            KLog.e(RootService.sb.toString())
            val result = FusionService.instance
                .fusionLogin(infos)
                .execute()

            handlePopout(result.body()!!.data?.popout)

            if (result.body()!!.code == 200) {
                val user = result.body()!!.data
                if (user == null)
                    Result.Error(IOException("login failed"))
                else {
                    mUserSessid = user.sessid
                    userPrefs().setValue("userurl", user.userurl)
                    userPrefs().setValue("current_user", user.userName)
                    userPrefs().setValue("current_user_uid", user.uid)
                    Result.Success(user)
                }
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }

        } catch (e: Throwable) {
            YLogger.se(e)
            Result.Error(IOException(e.message, e))
        }
    }


    /**
     * type is passed through to the server unchanged, and a successful result carries the server's
     * message or "" when it is null.
     */
    fun sendSMS(phone: String, type: Int): Result<String> {
        return try {
            val result =
                AccountService.instance
                    .sendSMS(
                        RootService.getRequestArgs(
                            mutableMapOf(
                                "mobile" to phone,
                                "type" to type
                            )
                        )
                    )
                    .execute()
            if (result.body()!!.code != 200) Result.Error(Exception(result.body()!!.msg))
            else Result.Success(result.body()!!.msg ?: "")
        } catch (e: Throwable) {
            YLogger.se(e, mapOf("phoneNum" to phone, "type" to type))
            Result.Error(IOException(e.message, e))
        }
    }

    fun forgetPwd(phone: String, code: String, ps: String): Result<String> {
        return try {
            val result = AccountService.instance
                .forgetPwd(
                    RootService.getRequestArgs(
                        mutableMapOf(
                            "mobile" to phone,
                            "verifycode" to code,
                            "password" to ps
                        )
                    )
                )
                .execute()

            if (result.body()!!.code != 200) Result.Error(Exception(result.body()!!.msg))
            else {
                // The success value is the data string, and an empty string when data is null.
                val msg = result.body()!!.data ?: ""
                // After a reset, the locally saved password of the current user is blanked and
                // re-saved. When no current user is found this step is skipped.
                getCurrentUser()?.apply {
                    password = ""// 修改密码后将密码清空
                    saveUser(this)
                }
                Result.Success(msg)
            }
        } catch (e: Throwable) {
            YLogger.se(e, mapOf("phoneNum" to phone))
            Result.Error(IOException(e.message, e))
        }
    }

    /**
     * Success only reports the server's answer. The locally stored user's mobile is not updated
     * here.
     */
    fun bindPhone(phone: String, code: String): Result<Boolean> {
        return try {
            val result = AccountService.instance
                .bindPhone(
                    RootService.getRequestArgs(
                        mutableMapOf(
                            "mobile" to phone,
                            "vcode" to code
                        )
                    )
                )
                .execute()

            if (result.body()!!.code != 200) Result.Error(Exception(result.body()!!.msg))
            else Result.Success(true)
        } catch (e: Throwable) {
            YLogger.se(e, mapOf("phoneNum" to phone))
            Result.Error(IOException(e.message, e))
        }
    }

    /**
     * 修改密码：
     *  1、旧密码；
     *  2、短信验证码；
     */
    fun changePwd(
        oldPwd: String, newPwd: String,
        smsCode: String = "", uname: String = ""
    ): Result<Boolean> {
        return try {

            // The mobile comes from the in-memory user and is "" when no user is loaded.
            val mobile = YConfig.user?.mobile ?: ""

            // A non-blank smsCode selects verification-code mode and oldPwd is then not sent.
            // Otherwise oldPwd is sent and smsCode is ignored.
            val fields = if (smsCode.isNotBlank()) {
                mutableMapOf(
                    "verifycode" to smsCode,
                    "password" to newPwd,
                    "mobile" to mobile
                )
            } else {
                mutableMapOf(
                    "oldpwd" to oldPwd,
                    "password" to newPwd,
                    "mobile" to mobile
                )
            }

            // uname is added only when non-blank, which is why fields is a mutable map.
            if (uname.isNotBlank()) {
                fields["uname"] = uname
            }
            val accountInfos = RootService.getRequestArgs(fields)
            val result = AccountService.instance
                .changePwd(
                    accountInfos
                )
                .execute()

            if (result.body()!!.code != 200) Result.Error(Exception(result.body()!!.msg))
            else {
                // As in forgetPwd, the saved password is cleared after a successful change, so a
                // stale one is never reused.
                getCurrentUser()?.apply {
                    password = ""
                    saveUser(this)
                }
                Result.Success(true)
            }
        } catch (e: Throwable) {
            YLogger.se(e)
            Result.Error(IOException(e.message, e))
        }
    }

    /**
     * 实名认证
     * realname 真实姓名
     * idcard 身份证
     *
     */
    fun realNameAuth(realName: String, idCard: String): Result<Boolean> {
        // Success does not update mRealAuth or the stored user. Callers learn the new state only
        // from the server later.
        return try {
            val fields = mutableMapOf(
                "realname" to realName,
                "idcard" to idCard
            )
            val accountInfos = RootService.getRequestArgs(fields)
            val result = AccountService.instance
                .realNameAuth(
                    accountInfos
                )
                .execute()

            if (result.body()!!.code != 200) Result.Error(Exception(result.body()!!.msg))
            else Result.Success(true)
        } catch (e: Throwable) {
            YLogger.se(e)
            Result.Error(IOException(e.message, e))
        }
    }


    /**
     * No request is made. The result is built from the in-memory user's idcardpopup and
     * mobilepopup with empty strings for the other two fields, and an error is returned when no
     * user is loaded.
     */
    fun checkRealAuth(): Result<RealAuthResult> {
        val result = YConfig.user ?: return Result.Error(Exception("没有获取到信息"))
        return Result.Success(
            RealAuthResult(
                "",
                result.idcardpopup,
                "",
                result.mobilepopup
            )
        )
    }

    /**
     * The response body is read and discarded, so any completed call counts as success regardless
     * of code. Failures are returned without being logged.
     */
    fun onTheMonitor(mutableMap: MutableMap<String, Any>): Result<Boolean> {
        return try {
            MonitorService.instance.onTheMonitor(mutableMap).execute().body()
            Result.Success(true)
        } catch (e: Throwable) {
            Result.Error(IOException(e.message, e))
        }
    }

    /**
     * Clears every entry in user prefs, including current_user_uid, so getCurrentUser afterwards
     * looks up an empty uid. mToken, mSessid, the database rows and YConfig.user are left
     * untouched.
     */
    fun clean() {
        mUserSessid = ""
        mRealAuth = null
        userPrefs().edit().clear().apply()
        YYSApplication.dismissBubble()
    }

    /**
     * The popout is handled first. The three contact fields change only when code is 200 and data
     * is non-null, otherwise they keep their previous values.
     */
    fun getService(): Result<Service> {
        return try {
            val result = AccountService.instance
                .getService(
                    RootService.getRequestArgs()
                )
                .execute()

            handlePopout(result.body()!!.data?.popout)

            val data = result.body()!!.data
            if (result.body()!!.code == 200 && data != null) {
                mCSQQ = data.qq
                mCSPhone = data.mobile
                mCWechat = data.wechat
                Result.Success(data)
            } else {
                Result.Error(Exception(result.body()!!.msg))
            }
        } catch (e: Throwable) {
            YLogger.se(e)
            Result.Error(IOException(e.message, e))
        }
    }

}
