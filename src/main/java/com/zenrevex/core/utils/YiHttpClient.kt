package com.zenrevex.core.utils

import com.zenrevex.core.data.model.api.NoProxy
import com.zenrevex.core.inter.YLogger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The OkHttp setup every SDK client shares: direct connections only, and each request and response
 * written to YLogger's http logger.
 */
object YiHttpClient {

    fun newClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .proxySelector(NoProxy())
        .addInterceptor(HttpLoggingInterceptor(YLogger.getHttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY))
}
