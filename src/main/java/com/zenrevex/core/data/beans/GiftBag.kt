/*
 * Holds one gift bag's details; only draw is a var, so it can change after construction.
 */
package com.zenrevex.core.data.beans

data class GiftBag(
    val appid: Int,
    val detail: String,
    var draw: Int,
    val end_time: String,
    val id: String,
    val name: String,
    val start_time: String,
    val total: Int,
    val uid: Any,
    val urlimg: String
)
