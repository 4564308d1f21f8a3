/*
 * Holds integers draw and total, strings code, hint and id, and an optional Popout list.
 */
package com.zenrevex.core.data.beans

data class DrawLibao(
    val code: String ,
    val draw: Int ,
    val hint: String ,
    val id: String ,
    val total: Int ,
    val popout: List<Popout>?
)
