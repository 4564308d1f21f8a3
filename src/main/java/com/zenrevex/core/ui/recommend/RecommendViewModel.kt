/*
 * Fetches one page of recommendations in the background and reports back to the two listener
 * fields a screen sets. recommend(page) reports loading start and runs LoginRepository.recommend
 * in an anko doAsync task. Then, on the UI thread, it reports loading end and passes either the
 * success data or the error message. Setting the listeners to null stops later results from
 * reaching the screen.
 */
package com.zenrevex.core.ui.recommend

import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.data.beans.Result
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class RecommendViewModel private constructor() {

    companion object {
        fun instance(): RecommendViewModel {
            return RecommendViewModel()
        }
    }

    var loading: ((isStart: Boolean) -> Unit)? = null
    var recommend: ((success: Boolean, any: Any?) -> Unit)? = null
    val loginRepository: LoginRepository = LoginRepository

    fun setLoadingListener(callback: ((isStart: Boolean) -> Unit)?) {
        this.loading = callback
    }
    fun setRecommendListener(callback: ((success: Boolean, any: Any?) -> Unit)?) {
        this.recommend = callback
    }

    /**
     * Each call starts its own task; calls made while one is pending are neither queued nor
     * merged.
     */
    fun recommend(page: Int) {
        loading?.invoke(true)
        doAsync {
            var result = loginRepository.recommend(page)
            uiThread {
                loading?.invoke(false)
                // A result that is neither Success nor Error produces no result callback, although
                // loading(false) has already fired.
                if (result is Result.Success) {
                    recommend?.invoke(true, result.data)
                } else if (result is Result.Error) {
                    recommend?.invoke(false, result.exception.message)
                }
            }
        }
    }

    fun clearListeners() {
        loading = null
        recommend = null
    }
}
