package com.zenrevex.core.data.model.api

import com.zenrevex.core.data.model.datasource.AccountDataSource
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.utils.JsonConverterFactory
import com.zenrevex.core.utils.YiHttpClient
import com.zenrevex.core.utils.signForInspiry
import com.zenrevex.core.utils.signwskey
import java.net.URI
import java.net.URLEncoder
import retrofit2.Retrofit

object RootService {

    /**
     * Signing trace: signForInspiry appends each signed key and value to it. Cleared at the start of
     * every request's arguments, so after a getRequestArgs call it holds that request's trace.
     */
    val sb = StringBuilder()

    /**
     * The server, from the manifest meta-data yy_base_url: a bare host ending in "/", because the
     * service paths carry their own "v4/" or "/v4/".
     */
    private val baseUrl: String by lazy { YConfig.getMetaValue("yy_base_url").orEmpty() }

    private fun newRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(YiHttpClient.newClientBuilder().build())
        .addConverterFactory(JsonConverterFactory())
        .build()

    val retrofit: Retrofit by lazy { newRetrofit() }
    val monitorRetrofit: Retrofit by lazy { newRetrofit() }

    /** Common arguments with the init's sessid and token. */
    fun getRequestArgs(map: Map<String, Any> = emptyMap()) =
        requestArgs(map, AccountDataSource.mSessid, AccountDataSource.mToken)

    /** Common arguments with the logged-in user's sessid. */
    fun getRequestArgsU(map: Map<String, Any> = emptyMap()) =
        requestArgs(map, AccountDataSource.mUserSessid, AccountDataSource.mToken)

    /** Common arguments before init: no sessid and no token yet. */
    fun getRequestArgs2(map: Map<String, Any> = emptyMap()) = requestArgs(map, null, null)

    /**
     * The caller's map is copied over the common keys; sign covers every value, sorted by key.
     */
    private fun requestArgs(map: Map<String, Any>, sessid: String?, token: String?): MutableMap<String, Any> {
        sb.setLength(0)
        val params = sortedMapOf<String, Any>(
            "appid" to YConfig.appId,
            "ver" to YConfig.channel,
            "udid" to YConfig.getUniqueId(),
            "device" to "1",
            "sdkversion" to "4.0.7",
            "pkversion" to YConfig.appVersionName,
            "requestid" to System.currentTimeMillis()
        )
        if (sessid != null) params["sessid"] = sessid
        if (token != null) params["token"] = token
        params.putAll(map)
        params["sign"] = signForInspiry(params, YConfig.appKey)
        return params
    }

    /**
     * The anti-addiction socket URL: the given URL's scheme, port and path on the yy_base_url host,
     * with the user's signed arguments as query.
     */
    val String.requestWebSString: String
        get() {
            val params = linkedMapOf<String, Any>(
                "uid" to (YConfig.user?.uid ?: ""),
                "sessid" to AccountDataSource.mUserSessid,
                "appid" to YConfig.appId,
                "ver" to YConfig.channel,
                "devicetype" to "1",
                "requestid" to System.currentTimeMillis()
            )
            params["sign"] = signwskey(params, YConfig.appKey)
            val given = URI(this)
            return "${given.scheme}://${URI(baseUrl).host}:${given.port}${given.path}?" +
                params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }
        }
}
