/*
 * Places a payment order on a background thread and delivers the result on the UI thread. invoke
 * builds an OrderInfo from the Order, turning null role fields and istest into empty strings and
 * infos into a JSON string. It then calls GameDataSource.pay. Success goes to the callback and
 * errors go to payResultListener.
 */
package com.zenrevex.core.inter.tp

import com.zenrevex.core.data.beans.OrderResult
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.model.datasource.GameDataSource
import com.zenrevex.core.exter.Order
import com.zenrevex.core.exter.OrderInfo
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONObject

internal class FusionOrderTask(
    private val impl: TPSDKImpl,
    private val order: Order,
    private val infos: Map<*, *>,
    private val callback: (OrderResult) -> Unit
) : (AnkoAsyncContext<TPSDKImpl>) -> Unit {

    override fun invoke(it: AnkoAsyncContext<TPSDKImpl>) {

        val result = GameDataSource.pay(
            OrderInfo(
                order.payAmount, 8, "", order.orderId,
                order.extrainfo, order.goodsName, order.serverid, null,
                order.istest ?: "", order.rolename ?: "",
                order.rolelevel ?: "", order.roleid ?: ""

                , JSONObject(infos).toString()
            ), true
        )

        it.uiThread {

            when (result) {

                is Result.Success -> {

                    callback.invoke(result.data)
                }
                is Result.Error -> {

                    // Errors skip the callback. If no listener is set, the failure is silently
                    // dropped.
                    impl.payResultListener?.onPayFailure(result.exception.message ?: "")
                }
            }

        }
    }
}
