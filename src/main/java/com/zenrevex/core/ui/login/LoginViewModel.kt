/*
 * Runs login, account generation, SMS and current-user requests against LoginRepository on a
 * background thread, then passes each outcome to a caller-set callback on the UI thread. Callers
 * register callbacks through the setters before calling the matching action. A callback that is
 * null when its result arrives drops that result silently. Each call to instance() creates a
 * separate object with its own callbacks, while loginChangeListener in the companion is shared by
 * all of them.
 */
package com.zenrevex.core.ui.login

import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.exter.LoginChangeListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Des: Login页面操作运作逻辑
 */
class LoginViewModel private constructor() {
    private val loginRepository = LoginRepository
    private var currentUserStatus: ((User?) -> Unit)? = null
    private var loginResult: ((Boolean, Any?) -> Unit)? = null
    private var generateAccounts: ((Boolean, Any?) -> Unit)? = null
    private var smsResult: ((Boolean, Any?) -> Unit)? = null
    private var loading: ((Boolean) -> Unit)? = null
    fun setCurrentUserStatusListener(currentUserStatus: ((User?) -> Unit)?) {
        this.currentUserStatus = currentUserStatus
    }

    fun setLoginResultListener(loginResult: ((Boolean, Any?) -> Unit)?) {
        this.loginResult = loginResult
    }

    fun setGenerateAccountsListener(generateAccounts: ((Boolean, Any?) -> Unit)?) {
        this.generateAccounts = generateAccounts
    }

    fun setSmsResultListener(smsResult: ((Boolean, Any?) -> Unit)?) {
        this.smsResult = smsResult
    }

    fun setLoadingListener(loading: ((Boolean) -> Unit)?) {
        this.loading = loading
    }

    companion object {
        var loginChangeListener: LoginChangeListener? = null
        fun instance(): LoginViewModel {
            return LoginViewModel()
        }
    }

    /**
     * Requests still running after this are not cancelled; their results are dropped, because each
     * callback is checked only when its result reaches the UI thread.
     */
    fun clearListeners() {
        currentUserStatus = null
        loginResult = null
        generateAccounts = null
        smsResult = null
        loading = null
    }

    fun login(
        username: String,
        password: String,
        type: Int,
        realName: String = "",
        idCard: String = ""
    ) {
        doAsync {
            val result = loginRepository.login(username, password, type, realName, idCard)
            uiThread {
                // On success the callback gets true and the payload; a result that is neither
                // Success nor Error is not reported at all.
                if (result is Result.Success) {
                    loginResult?.invoke(true, result.data)
                } else if (result is Result.Error) {
                    // On failure the whole Result.Error goes to the callback, unlike sendSMS,
                    // which passes only the exception message.
                    loginResult?.invoke(false, result)
                }
            }
        }
    }

    fun getService() {
        doAsync {
            loginRepository.service
        }
    }

    fun generateAccounts() {
        doAsync {
            val accounts = loginRepository.generateAccounts()
            uiThread {
                if (accounts is Result.Success) {
                    generateAccounts?.invoke(true, accounts.data)
                } else if (accounts is Result.Error) {
                    generateAccounts?.invoke(false, accounts)
                }
            }
        }
    }

    fun sendSMS(phone: String, type: Int) {
        doAsync {
            val sms = loginRepository.sendSMS(phone, type)
            uiThread {
                if (sms is Result.Success) {
                    smsResult?.invoke(true, sms.data)
                } else if (sms is Result.Error) {
                    // Only the message text is passed, and it may be null.
                    smsResult?.invoke(false, sms.exception.message)
                }
            }
        }
    }

    fun pullLatestUser() {
        doAsync {
            val user = loginRepository.getCurrentUser()
            uiThread {
                // The user may be null, and it is forwarded to the callback as is.
                currentUserStatus?.invoke(user)
            }
        }
    }

    fun logout() {
        // Runs on the calling thread, unlike the other actions, and reports nothing back through
        // the callbacks.
        loginRepository.logout()
    }

}
