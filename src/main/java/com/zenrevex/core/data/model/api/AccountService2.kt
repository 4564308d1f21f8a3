package com.zenrevex.core.data.model.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface AccountService2 {
    companion object {
        /**
         * Built on retrofit2, so index.php resolves against its own base URL.
         */
        val instance: AccountService2 by lazy { RootService.retrofit2.create(AccountService2::class.java) }
    }
    @GET("index.php")
    fun onTheMonitor(@QueryMap map: Map<String, @JvmSuppressWildcards Any>):Call<Any>
}
