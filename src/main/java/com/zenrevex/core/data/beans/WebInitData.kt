/*
 * Serializable value pair holding an integer sh and string lu.
 */
package com.zenrevex.core.data.beans

import java.io.Serializable

data class WebInitData(
    val sh: Int,
    val lu: String
) :Serializable
