/*
 * Serializable popup data: title, content, button and link lists, several integer codes and a
 * poptime value.
 */
package com.zenrevex.core.data.beans

import java.io.Serializable

data class Popout(
    val btns: List<Btn>,
    val links: List<Link>,
    val btnum: Int,
    val closeBtn: Int,
    val content: String,
    val ctype: Int,
    val poptime: Long,
    val site: Int,
    val isBlock: Int,
    var soleStyle: Int,
    val title: String
) : Serializable
