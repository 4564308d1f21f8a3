/*
 * Declares the Retrofit endpoints for account work: SDK init, login, register, login records,
 * service info, account generation, password reset and change, SMS, phone binding, real-name
 * registration, gift bags, recommendations and a pre-init call. Each method posts its map as form
 * fields and returns an unexecuted Call. Nothing is sent until the caller runs execute or enqueue.
 * The reply body is parsed into a BaseResponse that wraps the payload type the method names.
 */
package com.zenrevex.core.data.model.api

import com.zenrevex.core.data.beans.BeforeInit
import com.zenrevex.core.data.beans.DrawLibao
import com.zenrevex.core.data.beans.GenerateAccountsBean
import com.zenrevex.core.data.beans.GiftBag
import com.zenrevex.core.data.beans.InitData
import com.zenrevex.core.data.beans.LoginRecord
import com.zenrevex.core.data.beans.RecommendBean
import com.zenrevex.core.data.beans.Service
import com.zenrevex.core.data.beans.User
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AccountService {

    companion object {
        /**
         * The proxy is built on first access from RootService.retrofit, and later reads reuse the
         * same proxy.
         */
        val instance: AccountService by lazy { RootService.retrofit.create(AccountService::class.java) }
    }


    @FormUrlEncoded
    @POST("/v4/Sdk/sdkinit")
    fun sdkInit(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<InitData>>

    @FormUrlEncoded
    @POST("/v4/Sdk/Login")
    fun login(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<User>>

    @FormUrlEncoded
    @POST("/v4/Sdk/Register")
    fun register(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<User>>

    /**
     * Without a leading slash, Retrofit resolves this path against the base URL's path.
     * Leading-slash paths resolve from the host root instead.
     */
    @FormUrlEncoded
    @POST("v4/Sdk/LoginRecord")
    fun getLoginRecords(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<List<LoginRecord>>>

    @FormUrlEncoded
    @POST("/v4/Sdk/Service")
    fun getService(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<Service>>

    @FormUrlEncoded
    @POST("/v4/Sdk/GenerateAccounts")
    fun generateAccounts(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<GenerateAccountsBean>>

    @FormUrlEncoded
    @POST("v4/Sdk/ForgetPassword")
    fun forgetPwd(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<String>>

    @FormUrlEncoded
    @POST("v4/Sdk/SendSms")
    fun sendSMS(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<String>>

    @FormUrlEncoded
    @POST("/v4/Sdk/EditPassword")
    fun changePwd(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<String>>

    @FormUrlEncoded
    @POST("v4/Sdk/BindMobile")
    fun bindPhone(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("v4/Sdk/RealnameRegistration")
    fun realNameAuth(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("v4/Sdk/GiftBag")
    fun giftBag(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<List<GiftBag>>>

    @FormUrlEncoded
    @POST("v4/Sdk/DrawLibao")
    fun drawLibao(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<DrawLibao>>

    @FormUrlEncoded
    @POST("v4/Sdk/Recommend")
    fun recommend(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<List<RecommendBean>>>
    @FormUrlEncoded
    @POST("/v4/Statichtml/BeforeInit")
    fun beforeInit(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<BeforeInit>>
}
