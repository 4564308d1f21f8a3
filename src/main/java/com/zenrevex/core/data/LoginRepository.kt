/*
 * Singleton repository that sits between the SDK and AccountDataSource for login, logout, phone
 * binding and password calls, and keeps the last logged-in User in memory. Login state is not read
 * from that cache but from whether the data source holds a non-empty session id, so clearing the
 * data source is what logs a user out. The gift bag, login record, recommendation and account
 * generation calls go straight to AccountService. Each of those turns the response into
 * Result.Success or Result.Error in the same way and never throws. Logout tears down the web
 * socket, cache, data source and tracker, in that order, only after the anti-addiction game-end
 * report completes.
 */
package com.zenrevex.core.data

import android.os.Process
import com.zenrevex.core.data.beans.DrawLibao
import com.zenrevex.core.data.beans.GenerateAccountsBean
import com.zenrevex.core.data.beans.GiftBag
import com.zenrevex.core.data.beans.LogInType
import com.zenrevex.core.data.beans.LoginRecord
import com.zenrevex.core.data.beans.RecommendBean
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.beans.Service
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.data.model.api.AccountService
import com.zenrevex.core.data.model.api.RootService
import com.zenrevex.core.data.model.datasource.AccountDataSource
import com.zenrevex.core.inter.GameSDKImpl
import com.zenrevex.core.inter.Tracker
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.dialog.handlePopout
import com.zenrevex.core.ui.ops.AntiAddictionHelper
import com.zenrevex.core.ui.ops.websocket.WebSocketHelper
import kotlin.concurrent.thread

/**
 * Class that requests authentication and user information from the remote data source and
 * maintains an in-memory cache of login status and user credentials information.
 */

object LoginRepository {
    /**
     * Every account call except the direct AccountService requests is delegated here, and its
     * session id decides isLoggedIn.
     */
    private val dataSource = AccountDataSource;

    // in-memory cache of the loggedInUser object
    private var user: User? = null;

    val isLoggedIn: Boolean
        get() = dataSource.mUserSessid.isNotEmpty();

    /**
     * When logged in, the process is ended by logout(false), either in its game-end callback or by
     * its one-second fallback thread; otherwise it is killed at once.
     */
    fun exit() {
        if (isLoggedIn) {
            logout(false)
            Tracker.instance.exit()
        } else {
            Process.killProcess(Process.myPid())
        }
    }

    /**
     * With notify true the game is told through loginCallback and the process stays alive; with
     * false the process is killed instead of notifying.
     */
    fun logout(notify: Boolean = true) {

        // All teardown runs inside this callback, so the session and cache stay in place until the
        // game-end report finishes.
        AntiAddictionHelper.submitGameEnd {
            WebSocketHelper.closeWebSocket();
            user = null;
            dataSource.clean();
            Tracker.instance.setUserLogout();
            if (notify) {
                GameSDKImpl.instance.loginCallback?.onLogout()
            } else {
                Process.killProcess(Process.myPid())
            }
        }

        // This thread starts whether or not the callback has already run, so with notify false the
        // process always ends within about one second.
        if (!notify) {
            // Fallback: kill the process after a delay in case the game-end callback never arrives
            thread {
                Thread.sleep(1000);
                Process.killProcess(Process.myPid())
            }
        }
    }

    /**
     * Clears the same state as logout but leaves the web socket, tracker and process alone and
     * fires no callback.
     */
    fun clean() {
        user = null;
        dataSource.clean();
    }

    /**
     * type selects the login mode compared against LogInType; realName and idCard are passed
     * through unchanged.
     */
    fun login(username: String, password: String, type: Int = 0, realName: String = "", idCard: String = ""): Result<User> {
        // handle login
        val result = dataSource.login(username, password, type, realName, idCard)

        if (result is Result.Success) {
            // For the two SMS types the username is the phone number, so a blank mobile from the
            // server is filled from it; for example, an SMS login with mobile null ends with
            // mobile equal to the username.
            if ((result.data.mobile.isNullOrBlank()) && (type == LogInType.LOGIN_SMS || type == LogInType.REGISTER_SMS)) {
                result.data.mobile = username
            }
            user = result.data
            Tracker.instance.setUserLogin(result.data, type)
        } else {
            // The tracker hears about failed attempts too, with a null user.
            Tracker.instance.setUserLogin(null, type)
        }

        return result
    }

    /**
     * unbind only changes what goes into the cache; the data source call is the same for binding
     * and unbinding.
     */
    fun bindPhone(phone: String, code: String, unbind: Boolean = false): Result<Boolean> {
        val result = dataSource.bindPhone(phone, code)
        if (result is Result.Success) {
            // The cache changes only on success, and only if a user is cached; unbinding stores an
            // empty string rather than null.
            user?.mobile = if (unbind) "" else phone
        }
        return result
    }

    fun changePwd(oldPwd: String, newPwd: String, smsCode: String = "", uname: String = ""): Result<Boolean> {
        return dataSource.changePwd(oldPwd, newPwd, smsCode, uname)
    }

    /**
     * Each read of this property makes a new data source call; nothing is cached.
     */
    val service: Result<Service>
        get() = dataSource.getService()

    /**
     * page is sent as pagenum. The call blocks the calling thread until the response arrives.
     */
    fun getLoginRecords(page: Int): Result<List<LoginRecord>> {
        try {
            val requestArgs = RootService.getRequestArgsU(mutableMapOf(Pair("pagenum", page)))
            // run is inline, so each return inside it leaves getLoginRecords directly.
            return AccountService.instance.getLoginRecords(requestArgs).execute().run {
                // Any code other than 200 becomes an Error carrying the server message, even if
                // data is present.
                if (body()!!.code != 200) {
                    return Result.Error(Exception(body()!!.msg))
                } else {
                    val data = body()!!.data
                    if (data != null) {
                        return Result.Success(data)
                    } else {
                        return Result.Error(Exception("获取登录记录列表失败"))
                    }
                }
            }
        } catch (t: Throwable) {
            // Every throwable, including a missing response body, is logged and returned as an
            // Error instead of being rethrown.
            YLogger.e(t)
            return Result.Error(Exception(t.message, t))
        }
    }

    /**
     * Same request and result mapping as getLoginRecords, for the gift bag list.
     */
    fun giftBag(page: Int): Result<List<GiftBag>> {
        try {
            val requestArgs = RootService.getRequestArgsU(mutableMapOf(Pair("pagenum", page)))
            return AccountService.instance.giftBag(requestArgs).execute().run {
                if (body()!!.code != 200) {
                    return Result.Error(Exception(body()!!.msg))
                } else {
                    val data = body()!!.data
                    if (data != null) {
                        return Result.Success(data)
                    } else {
                        return Result.Error(Exception("获取礼包列表失败"))
                    }
                }
            }
        } catch (t: Throwable) {
            YLogger.e(t)
            return Result.Error(Exception(t.message, t))
        }
    }

    fun drawLibao(lbid: String): Result<DrawLibao> {
        try {
            val requestArgs = RootService.getRequestArgsU(mutableMapOf(Pair("lbid", lbid)))
            return AccountService.instance.drawLibao(requestArgs).execute().run {
                // The popout is handled before the code check, so it is shown even when the
                // request fails, provided data is present.
                handlePopout(body()!!.data?.popout)
                if (body()!!.code != 200) {
                    return Result.Error(Exception(body()!!.msg))
                } else {
                    val data = body()!!.data
                    if (data != null) {
                        return Result.Success(data)
                    } else {
                        return Result.Error(Exception("获取礼包码失败！"))
                    }
                }
            }
        } catch (t: Throwable) {
            YLogger.e(t)
            return Result.Error(Exception(t.message, t))
        }
    }

    /**
     * Same request and result mapping as getLoginRecords, for the recommendation list.
     */
    fun recommend(page: Int): Result<List<RecommendBean>> {
        try {
            val requestArgs = RootService.getRequestArgsU(mutableMapOf(Pair("pagenum", page)))
            return AccountService.instance.recommend(requestArgs).execute().run {
                if (body()!!.code != 200) {
                    return Result.Error(Exception(body()!!.msg))
                } else {
                    val data = body()!!.data
                    if (data != null) {
                        return Result.Success(data)
                    } else {
                        return Result.Error(Exception("获取推荐列表失败"))
                    }
                }
            }
        } catch (t: Throwable) {
            YLogger.e(t)
            return Result.Error(Exception(t.message, t))
        }
    }

    fun generateAccounts(): Result<GenerateAccountsBean> {
        try {
            // Unlike the paged calls, this request is built with getRequestArgs and carries no
            // extra arguments.
            val requestArgs = RootService.getRequestArgs()
            return AccountService.instance.generateAccounts(requestArgs).execute().run {
                // As in drawLibao, the popout is handled before the code is checked.
                handlePopout(body()!!.data?.popout)
                if (body()!!.code != 200) {
                    return Result.Error(Exception(body()!!.msg))
                } else {
                    val data = body()!!.data
                    if (data != null) {
                        return Result.Success(data)
                    } else {
                        return Result.Error(Exception("获取帐号密码失败！"))
                    }
                }
            }
        } catch (t: Throwable) {
            YLogger.e(t)
            return Result.Error(Exception(t.message, t))
        }
    }

    /**
     * Delegated without touching the cached user or login state.
     */
    fun forgetPwd(phone: String, code: String, ps: String): Result<String> {
        return dataSource.forgetPwd(phone, code, ps)
    }

    /**
     * type is passed through unchanged; the result is whatever the data source returns.
     */
    fun sendSMS(phone: String, type: Int): Result<String> {
        return dataSource.sendSMS(phone, type)

    }

    /**
     * The cached user is not updated after a successful verification.
     */
    fun realNameAuth(realName: String, idCard: String): Result<Boolean> {
        return dataSource.realNameAuth(realName, idCard)
    }

    fun getCurrentUser(): User? {
        // The in-memory user wins; the data source is asked only when no login has been cached,
        // such as after clean or logout.
        return user ?: dataSource.getCurrentUser()
    }

}
