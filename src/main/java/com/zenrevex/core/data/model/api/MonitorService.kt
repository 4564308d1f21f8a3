package com.zenrevex.core.data.model.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface MonitorService {
    companion object {
        /**
         * Built on monitorRetrofit, so index.php resolves against its own base URL.
         */
        val instance: MonitorService by lazy { RootService.monitorRetrofit.create(MonitorService::class.java) }
    }
    @GET("index.php")
    fun onTheMonitor(@QueryMap map: Map<String, @JvmSuppressWildcards Any>):Call<Any>
}
