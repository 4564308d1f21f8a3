// Stands in for Reyun's Tracking attribution SDK (not served by any registry): only logs each call.
package com.reyun.tracking.sdk

import android.content.Context
import android.util.Log

/**
 * Only logs each call; the real Reyun SDK reports these events for attribution.
 */
object Tracking {
    private fun log(msg: String) { Log.d("Tracking", msg) }
    fun initWithKeyAndChannelId(context: Context, appKey: String, channelId: String) =
        log("initWithKeyAndChannelId($context, $appKey, $channelId)")
    fun setDebugMode(debug: Boolean) = log("setDebugMode($debug)")
    fun setRegisterWithAccountID(accountId: String?) = log("setRegisterWithAccountID($accountId)")
    fun setLoginSuccessBusiness(accountId: String?) = log("setLoginSuccessBusiness($accountId)")
    fun setOrder(orderId: String, currencyType: String, amount: Float) = log("setOrder($orderId, $currencyType, $amount)")
    fun setPayment(orderId: String, paymentType: String, currencyType: String, amount: Float) =
        log("setPayment($orderId, $paymentType, $currencyType, $amount)")
    fun exitSdk() = log("exitSdk()")
}
