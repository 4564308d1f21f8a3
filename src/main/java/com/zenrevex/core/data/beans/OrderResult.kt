/*
 * Serializable order reply with nested notice content and optional popouts.
 */
package com.zenrevex.core.data.beans

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills orderid from the Billno or orderid key, and sourcenotice from notice or sourcenotice.
 */
class OrderResult(
    val msg: String,
    @SerializedName(value = "Billno", alternate = ["orderid"])
    val orderid: String,
    val pconf: String,
    @SerializedName("placeorderinfo")
    var placeorderinfo: Map<String, Any>?,
    @SerializedName(value = "notice", alternate = ["sourcenotice"])
    val sourcenotice: Int,
    @SerializedName("uid")
    val uid: Int,
    val notice_content: NoticeContent,
    val popout: List<Popout>?
) : Serializable
