package com.zenrevex.core.data.beans

/**
 * device is a String, so compare it with "1" rather than the number 1.
 */
data class LoginRecord(
    val datetime: String, //登录时间
    val device: String, //1：pcapi 安卓，2，web  3，后台 4:IOS
    val ip: String, //	登录ip
)
