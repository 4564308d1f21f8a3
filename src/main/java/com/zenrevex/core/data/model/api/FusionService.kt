/*
 * Declares the Retrofit calls for the fusion flow: init, login and pay each post a form map and
 * receive a typed BaseResponse. A fourth call posts a form to a caller-supplied URL and returns
 * the raw reply as a String.
 */
package com.zenrevex.core.data.model.api

import com.zenrevex.core.data.beans.InitData
import com.zenrevex.core.data.beans.OrderResult
import com.zenrevex.core.data.beans.User
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface FusionService {
    companion object {
        val instance: FusionService by lazy { RootService.retrofit.create(FusionService::class.java) }
    }

    @FormUrlEncoded
    @POST("/v4/Sdk/FusionInit")
    fun init(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<InitData>>
    @FormUrlEncoded
    @POST("/v4/Sdk/FusionLogin")
    fun fusionLogin(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<User>>

    @FormUrlEncoded
    @POST("/v4/Sdk/FusionPay")
    fun pay(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<OrderResult>>
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    fun notifyPayDone(@Url url: String,@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<String>
}
