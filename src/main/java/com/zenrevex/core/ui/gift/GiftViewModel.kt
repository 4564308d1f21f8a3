/*
 * Runs gift-bag page and gift-draw requests through LoginRepository on a background thread and
 * hands each result to a listener on the UI thread. Callers register listeners first, then call
 * giftBag or drawLibao. The loading listener receives true before the request and false just
 * before the result listener runs. The result listener gets true with result.data on success, or
 * false with the exception message. instance() builds a new view model on every call, so listeners
 * are never shared between instances.
 */
package com.zenrevex.core.ui.gift

import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.data.beans.Result
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class GiftViewModel private constructor() {

    private val loginRepository = LoginRepository

    private var loading: ((Boolean) -> Unit)? = null

    fun setLoadingListener(callback: ((Boolean) -> Unit)?) {
        loading = callback
    }

    private var giftBag: ((success: Boolean, data: Any?) -> Unit)? = null

    fun setGiftBagListener(callback: ((success: Boolean, data: Any?) -> Unit)?) {
        giftBag = callback
    }

    private var drawLibao: ((success: Boolean, data: Any?) -> Unit)? = null

    /**
     * Unlike the other setters this one takes a non-null callback, so only clearListeners removes
     * it.
     */
    fun setDrawLibaoListener(callback: (success: Boolean, data: Any?) -> Unit) {
        drawLibao = callback
    }

    fun giftBag(page: Int) {
        loading?.invoke(true)
        doAsync {
            val result = loginRepository.giftBag(page)
            // The listener fields are read here, when the result arrives, not when the request
            // started.
            uiThread {
                loading?.invoke(false)
                when (result) {
                    is Result.Success -> giftBag?.invoke(true, result.data)
                    is Result.Error -> giftBag?.invoke(false, result.exception.message)
                }
            }
        }
    }

    fun drawLibao(lbid: String) {
        loading?.invoke(true)
        doAsync {
            val result = loginRepository.drawLibao(lbid)
            uiThread {
                loading?.invoke(false)
                when (result) {
                    is Result.Success -> drawLibao?.invoke(true, result.data)
                    is Result.Error -> drawLibao?.invoke(false, result.exception.message)
                }
            }
        }
    }

    /**
     * Results still arriving after this call are dropped.
     */
    fun clearListeners() {
        loading = null
        drawLibao = null
        giftBag = null
    }

    companion object {
        fun instance(): GiftViewModel {
            return GiftViewModel()
        }
    }
}
