/*
 * Fetches one page of login records from LoginRepository on a background thread and hands the
 * outcome, on the UI thread, to whichever callbacks are set at that moment.
 */
package com.zenrevex.core.ui.login.fragments

import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.data.beans.Result
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LoginRecordListViewModel private constructor() {

  private val loginRepository = LoginRepository

  companion object {
    fun instance() = LoginRecordListViewModel()
  }

  private var loading: ((Boolean) -> Unit)? = null
  private var loginRecords: ((Boolean, Any?) -> Unit)? = null

  fun setLoadingListener(callback: ((Boolean) -> Unit)?) {
    this.loading = callback
  }

  fun setLoginRecordsListener(callback: ((Boolean, Any?) -> Unit)?) {
    this.loginRecords = callback
  }

  /**
   * Reports loading as true and then false around the fetch. Success passes its data with true,
   * and Error passes the exception message with false. Any other result calls neither listener.
   */
  fun getLoginRecords(page: Int) {
    loading?.invoke(true)
    doAsync {
      val result = loginRepository.getLoginRecords(page)
      uiThread {
        loading?.invoke(false)
        when {
          result is Result.Success<*> -> loginRecords?.invoke(true, result.data)
          result is Result.Error -> loginRecords?.invoke(false, result.exception.message)
        }
      }
    }
  }

  /**
   * After this, a fetch still running finishes without calling anything.
   */
  fun clearListeners() {
    loading = null
    loginRecords = null
  }
}
