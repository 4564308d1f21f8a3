/*
 * Turns the connection state into one label: ConnectivityManager gives the active network, its
 * type picks Wi-Fi or mobile, and for a mobile network the radio subtype is grouped into a
 * generation.
 */
package com.zenrevex.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object InternetUtil {

    /**
     * The active network's type as text: "NONE" when not connected, "WIFI", "2G".."5G" (or
     * "MOBILE" when the generation is unknown), otherwise the system's type name, e.g. "ETHERNET".
     */
    fun getNetworkState(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, and a network that is still
        // connecting counts as not connected, so both give "NONE".
        if (info == null || !info.isConnected) return "NONE"
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "WIFI"
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                // Only the subtype decides among the mobile labels, and any subtype not listed
                // falls to "MOBILE".
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
                // IWLAN is grouped with LTE, so it reports "4G".
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
                TelephonyManager.NETWORK_TYPE_NR -> "5G"
                else -> "MOBILE"
            }
            else -> info.typeName
        }
    }
}
