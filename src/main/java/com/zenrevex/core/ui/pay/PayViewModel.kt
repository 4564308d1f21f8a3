/*
 * Fetches the pay configuration, submits an order and looks up a payment result by order id, each
 * on an Anko background thread, then reports the outcome to a listener the caller has registered.
 * Every request calls the loading listener with true before the work starts and with false on the
 * UI thread before reporting the result. Listeners are nullable fields on one shared instance, so
 * they should be set before a request and cleared when done; unset listeners are skipped.
 */
package com.zenrevex.core.ui.pay

import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.model.datasource.GameDataSource
import com.zenrevex.core.exter.OrderInfo

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The private constructor leaves the companion's instance as the only one, so all callers share
 * these listeners.
 */
internal class PayViewModel private constructor() {
    private var payConfigResult: ((isSuccess: Boolean, res: Any?) -> Unit)? = null
    private var orderResult: ((isSuccess: Boolean, res: Any?) -> Unit)? = null
    private var payResult: ((isSuccess: Boolean, res: Any?) -> Unit)? = null
    /**
     * Gets true when a request starts and false when it ends, whether it succeeded or failed.
     */
    private var loading: ((isloading: Boolean) -> Unit)? = null

    private val dataSource = GameDataSource

    fun setPayConfigResultListener(callback: ((isSuccess: Boolean, res: Any?) -> Unit)?) {
        this.payConfigResult = callback
    }

    fun setOrderResultListener(callback: ((isSuccess: Boolean, res: Any?) -> Unit)?) {
        this.orderResult = callback
    }

    fun setPayResultListener(callback: ((isSuccess: Boolean, res: Any?) -> Unit)?) {
        this.payResult = callback
    }

    fun setLoadingListener(callback: ((isloading: Boolean) -> Unit)?) {
        this.loading = callback
    }

    /**
     * Requests still in flight then report to no one, because each listener field is read when the
     * result arrives, not when the request starts.
     */
    fun clearListeners() {
        this.payConfigResult = null
        this.orderResult = null
        this.payResult = null
        this.loading = null
    }

    fun initPayConfig() {
        loading?.invoke(true)
        doAsync {
            val result = dataSource.getPayConfig()
            uiThread {
                loading?.invoke(false)
                when (result) {
                    is Result.Success -> payConfigResult?.invoke(true, result.data)
                    is Result.Error -> payConfigResult?.invoke(false, result.exception.message)
                }
            }
        }

    }

    fun pay(order: OrderInfo) {
        loading?.invoke(true)
        doAsync {
            val result = dataSource.pay(order)
            uiThread {
                loading?.invoke(false)
                // The order callback receives the whole result object, not just its payload
                when (result) {
                    is Result.Success -> orderResult?.invoke(true, result)
                    is Result.Error -> orderResult?.invoke(false, result)
                }
            }
        }
    }

    /**
     * Success passes result.data and failure passes the exception message, as initPayConfig does.
     */
    fun getPayResult(orderid: String) {
        loading?.invoke(true)
        doAsync {
            val result = dataSource.getPayResult(orderid)
            uiThread {
                loading?.invoke(false)
                when (result) {
                    is Result.Success -> payResult?.invoke(true, result.data)
                    is Result.Error -> payResult?.invoke(false, result.exception.message)
                }
            }
        }
    }

    companion object {

        /**
         * By default, lazy is synchronized, so concurrent first access still creates a single
         * instance.
         */
        val instance: PayViewModel by lazy { PayViewModel() }
    }
}
