/*
 * Serializable payment request built from an Order by fromOrder, which fixes paytarget at 5 and
 * takes the pay method from its caller.
 */
package com.zenrevex.core.exter

import java.io.Serializable

data class OrderInfo(
    var amount: String?,//金额
    var paytarget: Int,//计费点 opid
    var paychar: String,//计费方式
    var billno: String?,//订单号
    var extrainfo: String? = "",//预留参数 回传给游戏
    var subject: String? = "",//商品名
    var serverid: String? = "",//服务器名字
    var pwd: String? = "",//密钥
    var istest: String? = "",//是否测试
    var rolename: String? = "",//角色名
    var rolelevel: String? = "",//角色等级
    var roleid: String? = "",//角色id
    var verinfo: String? = ""//配置信息

) : Serializable {

    companion object {
        fun fromOrder(
            order: Order,
            method: String
        ): OrderInfo {
            // Positional arguments fill amount through serverid in order. A null istest, rolename,
            // rolelevel or roleid becomes an empty string, positional nulls stay null, and pwd and
            // verinfo keep their defaults.
            return OrderInfo(
                order.payAmount,
                5,
                method,
                order.orderId,
                order.extrainfo,
                order.goodsName,
                order.serverid,
                istest = order.istest ?: "",
                rolename = order.rolename ?: "",
                rolelevel = order.rolelevel ?: "",
                roleid = order.roleid ?: ""
            )
        }
    }
}
