/*
 * Wraps a nullable list of Popout entries in one data object.
 */
package com.zenrevex.core.data.beans

data class Popouts(
    val popouts: List<Popout>?
)
