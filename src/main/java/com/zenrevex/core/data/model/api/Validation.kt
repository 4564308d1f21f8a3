/*
 * Compares a request map's keys with an expected key set and only logs mismatches through KLog.e.
 * It never throws, changes the map or stops the request. validationFusionPay runs this check with
 * the fixed key set for a fusion payment.
 */
package com.zenrevex.core.data.model.api

import com.zenrevex.core.utils.KLog

@Suppress("unused")
fun validation(map: Map<String, Any?>, s: Set<String>) {
    // Only one direction is checked. A smaller map reports just the missing keys. Otherwise only
    // extra keys are reported. So a map of the right size with one key swapped logs the extra key
    // but not the missing one.
    if (map.size < s.size) {
        // 缺少的参数
        s.forEach {
            if (!map.containsKey(it)) {
                KLog.e("缺少：$it")
            }
        }
    } else {
        // 多余的参数
        map.forEach { it ->
            if (!s.contains(it.key)) {
                KLog.e("多余参数：${it.key}")
            }
        }
    }
}

@Suppress("unused")
fun validationFusionPay(map: Map<String, Any?>) {
    // 校验
    validation(
        map,
        setOf(
            "appid", "ver", "udid", "sessid", "sign", "token", "device", "sdkversion",
            "pkversion", "requestid", "amount", "billno", "extrainfo", "subject", "serverid", "roleid", "rolelevel"
        )
    )
}
