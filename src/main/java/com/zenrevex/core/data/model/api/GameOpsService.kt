/*
 * Declares Retrofit form-post calls for role info, the LogoutUser endpoint and SDK update config.
 * Each call is created lazily on the shared Retrofit.
 */
package com.zenrevex.core.data.model.api

import com.zenrevex.core.data.beans.Addict
import com.zenrevex.core.data.beans.UpdateConfig
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GameOpsService {
    companion object {
        val instance: GameOpsService by lazy { RootService.retrofit.create(GameOpsService::class.java) }
    }

    @FormUrlEncoded
    @POST("v4/Sdk/Roleinfo")
    fun uploadRoleInfo(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<Any>>

    /**
     * Posts to LogoutUser, and the reply's data is parsed into Addict.
     */
    @FormUrlEncoded
    @POST("/v4/Sdk/LogoutUser")
    fun submitUserAct(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<Addict>>

    @FormUrlEncoded
    @POST("/v4/Sdk/SdkUpdate")
    fun update(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<UpdateConfig>>
}
