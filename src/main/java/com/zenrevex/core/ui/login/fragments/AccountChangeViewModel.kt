/*
 * Runs account actions (phone binding, password reset, real-name check, SMS sending) through
 * LoginRepository and reports each outcome to a callback set by the caller. Each of the four
 * action methods calls the repository off the main thread with doAsync, then switches to the UI
 * thread. There it passes true with the result data, or false with the error message. The listener
 * field is read only when the result arrives, so whichever callback is set at that moment is the
 * one called. Callers should set listeners before starting a call and drop them with
 * clearListeners when they stop listening.
 */
package com.zenrevex.core.ui.login.fragments

import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.beans.User
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class AccountChangeViewModel private constructor() {
    fun setForgetPwdResultListener(callback: ((Boolean, Any?) -> Unit)?) {
        this.forgetPwdResult = callback
    }

    fun setBindPhoneResultListener(callback: ((Boolean, Any?) -> Unit)?) {
        this.bindPhoneResult = callback
    }

    fun setRealNameAuthResultListener(callback: ((Boolean, Any?) -> Unit)?) {
        this.realNameAuthResult = callback
    }

    fun setSmsResultListener(callback: ((Boolean, Any?) -> Unit)?) {
        this.smsResult = callback
    }

    fun bindPhone(phone: String, code: String, unbind: Boolean = false) {
        doAsync {
            val result = loginRepository.bindPhone(phone, code, unbind)
            uiThread {
                if (result is Result.Success) {
                    bindPhoneResult?.invoke(true, result.data)
                } else if (result is Result.Error) {
                    bindPhoneResult?.invoke(false, result.exception.message)
                }
            }
        }
    }

    fun forgetPwd(phone: String, code: String, newPwd: String) {
        doAsync {
            val result = loginRepository.forgetPwd(phone, code, newPwd)
            uiThread {
                if (result is Result.Success) {
                    forgetPwdResult?.invoke(true, result.data)
                } else if (result is Result.Error) {
                    forgetPwdResult?.invoke(false, result.exception.message)
                }
            }
        }
    }

    fun realNameAuth(name: String, idcard: String) {
        doAsync {
            val result = loginRepository.realNameAuth(name, idcard)
            uiThread {
                if (result is Result.Success) {
                    realNameAuthResult?.invoke(true, result.data)
                } else if (result is Result.Error) {
                    realNameAuthResult?.invoke(false, result.exception.message)
                }
            }
        }
    }

    fun clean() {
        loginRepository.clean()
    }

    fun logout() {
        loginRepository.logout()
    }

    fun sendSMS(phone: String, type: Int) {
        doAsync {
            val result = loginRepository.sendSMS(phone, type)
            uiThread {
                if (result is Result.Success) {
                    smsResult?.invoke(true, result.data)
                } else if (result is Result.Error) {
                    smsResult?.invoke(false, result.exception.message)
                }
            }
        }
    }

    /**
     * All instances use the same LoginRepository object; only the four listener fields belong to
     * each instance.
     */
    private val loginRepository = LoginRepository

    private var bindPhoneResult: ((Boolean, Any?) -> Unit)?=null

    private var forgetPwdResult: ((Boolean, Any?) -> Unit)?=null
    private var realNameAuthResult: ((Boolean, Any?) -> Unit)?=null
    private var smsResult: ((Boolean, Any?) -> Unit)?=null


    val curUser: User?
        get() = loginRepository.getCurrentUser()


    /**
     * Nulling all four listeners means results still in flight are dropped rather than delivered.
     */
    fun clearListeners() {
        forgetPwdResult=null
        bindPhoneResult=null
        realNameAuthResult=null
        smsResult=null
    }

    companion object {
        /**
         * A new instance is built on every call, so listeners set on one instance are never seen
         * by another.
         */
        fun instance(): AccountChangeViewModel = AccountChangeViewModel()

    }

}
