/*
 * Pairs two nullable strings with two nullable Int flags that are var, so they can change after
 * construction.
 */
package com.zenrevex.core.data.beans

data class RealAuthResult(
    val vautonym: String?,
    var aispopup: Int?,
    val vmobile: String?,
    var mispopup: Int?
)
