/*
 * Holds mobile, qq and wechat strings alongside a nullable list of Popout entries.
 */
package com.zenrevex.core.data.beans

data class Service(
    val mobile: String,
    val qq: String,
    val wechat: String,
    val popout: List<Popout>?
)
