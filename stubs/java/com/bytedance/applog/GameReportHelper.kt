// Stands in for ByteDance AppLog's GameReportHelper (not served by any registry): only logs each call.
package com.bytedance.applog

import android.util.Log

/**
 * Only logs each event; the real helper reports it to AppLog analytics.
 */
object GameReportHelper {
    private fun log(msg: String) { Log.d("AppLog", "GameReportHelper.$msg") }
    fun onEventLogin(method: String, isSuccess: Boolean) = log("onEventLogin($method, $isSuccess)")
    fun onEventRegister(method: String, isSuccess: Boolean) = log("onEventRegister($method, $isSuccess)")
    fun onEventCreateGameRole(roleId: String?) = log("onEventCreateGameRole($roleId)")
    fun onEventUpdateLevel(level: Int) = log("onEventUpdateLevel($level)")
    fun onEventPurchase(
        contentType: String?, contentName: String, contentId: String, contentNum: Int,
        paymentChannel: String, currency: String, isSuccess: Boolean, currencyAmount: Int
    ) = log("onEventPurchase($contentType, $contentName, $contentId, $contentNum, $paymentChannel, $currency, $isSuccess, $currencyAmount)")
}
