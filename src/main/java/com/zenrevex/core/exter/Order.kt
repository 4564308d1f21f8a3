/*
 * Serializable holder for one purchase: id, amount and goods name are set in the constructor, the
 * rest afterwards. OrderInfo.fromOrder copies all but goodsDesc, productId and priceType.
 */
package com.zenrevex.core.exter

import java.io.Serializable

class Order(var orderId: String?, var payAmount: String?, val goodsName: String?) : Serializable {

    var goodsDesc: String? = ""

    var extrainfo: String? = ""

    /**
     * 服务器ID
     */
    var serverid: String? = ""

    /**
     * 是否测试服务器
     */
    var istest: String? = ""

    /**
     * 用户角色名
     */
    var rolename: String? = ""

    /**
     * 用户角色等级
     */
    var rolelevel: String? = ""

    /**
     * 用户角色id
     */
    var roleid: String? = ""

    //商品ID
    var productId: String? = ""

    //产品价格类型
    var priceType = -1
}
