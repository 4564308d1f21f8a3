/*
 * Declares the payment endpoints as Retrofit form-encoded POSTs under the appsdk path prefix. Each
 * call takes a flat field map and returns a Call of BaseResponse wrapping its payload type. The
 * shared instance is built from RootService.retrofit on first access, and callers run the calls
 * with execute().
 */
package com.zenrevex.core.data.model.api

import com.zenrevex.core.data.beans.OrderRecord
import com.zenrevex.core.data.beans.OrderResult
import com.zenrevex.core.data.beans.PayConfig
import com.zenrevex.core.data.beans.PayResult
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PayService {
    companion object {
        /**
         * Created lazily, so RootService.retrofit must be usable before the first access.
         */
        val instance: PayService by lazy { RootService.retrofit.create(PayService::class.java) }
    }

    @POST(appsdk + "/Sdk/GetPayment")
    @FormUrlEncoded
    fun getPayConfig(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<PayConfig>>

    @POST(appsdk + "/Sdk/OrderCheck")
    @FormUrlEncoded
    fun getPayResult(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<PayResult>>

    @POST(appsdk + "/Sdk/InternalSubmitOrder")
    @FormUrlEncoded
    fun pay(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<OrderResult>>

    @POST(appsdk + "/Sdk/OrderList")
    @FormUrlEncoded
    fun getOrderRecords(@FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse<List<OrderRecord>>>
}
