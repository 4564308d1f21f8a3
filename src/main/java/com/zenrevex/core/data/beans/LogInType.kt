package com.zenrevex.core.data.beans

object LogInType {
    const val LOGIN_NORMAL: Int = 0 // 普通登录
    const val LOGIN_SMS: Int = 1 // 短信登录
    const val REGISTER_NORMAL: Int = 2 // 普通注册
    const val REGISTER_SMS: Int = 3 // 短信注册
    const val VISITOR: Int = 4 // 游客登录
    /**
     * -1 keeps the logged-out state apart from every login type, 0 to 4.
     */
    const val NO: Int = -1 // 未登录
}
