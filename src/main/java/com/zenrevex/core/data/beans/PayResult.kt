/*
 * Payment outcome with order id, amount, type, status codes and optional popouts.
 */
package com.zenrevex.core.data.beans

data class PayResult(
    var hint: String,
    val orderid: String,
    val amount: String,
    val ptype: String,
    val terracestatus: Int,
    val gamestatus: Int,
    val popout: List<Popout>?
)
