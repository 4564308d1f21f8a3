/*
 * Holds a title, content text and an integer popout flag, and implements Serializable.
 */
package com.zenrevex.core.data.beans

import java.io.Serializable

data class Privacy(
    val ispopout: Int,
    val title: String,
    val content: String
) : Serializable
