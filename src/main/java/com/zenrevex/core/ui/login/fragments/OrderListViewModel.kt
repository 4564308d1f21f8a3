/*
 * Runs order-record page requests off the main thread and reports back through two optional
 * callbacks. getOrderRecords signals loading true, fetches the page from GameDataSource in a
 * background task, then on the UI thread signals loading false and hands either the page data or
 * the error message to the record callback.
 */
package com.zenrevex.core.ui.login.fragments

import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.model.datasource.GameDataSource

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class OrderListViewModel private constructor() {

    companion object {
        /**
         * No instance is cached: every call returns a fresh view model.
         */
        fun getInstance() = OrderListViewModel()
    }

    private var loading: ((Boolean) -> Unit)? = null
    private var orderRecords: ((Boolean, Any?) -> Unit)? = null
    private val dataSource = GameDataSource

    fun setLoadingListener(callback: ((Boolean) -> Unit)?) {
        loading = callback
    }

    fun setOrderRecordsListener(callback: ((Boolean, Any?) -> Unit)?) {
        orderRecords = callback
    }

    fun getOrderRecords(page: Int) {
        loading?.invoke(true)
        doAsync {
            val result = dataSource.getOrderRecords(page)
            uiThread {
                loading?.invoke(false)
                // A result that is neither Success nor Error produces only the loading-false call.
                if (result is Result.Success) {
                    orderRecords?.invoke(true, result.data)

                } else if (result is Result.Error) {
                    orderRecords?.invoke(false, result.exception.message)
                }
            }
        }
    }

    /**
     * Requests still in flight finish silently, because both callbacks are invoked with ?.
     */
    fun clearListeners() {
        loading = null
        orderRecords = null
    }
}
