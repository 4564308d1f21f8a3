/*
 * Serializable holder of five integer fields, compared by value.
 */
package com.zenrevex.core.data.beans

import java.io.Serializable

data class Usercentermenu(
    val login: Int,
    val mobilebind: Int,
    val order: Int,
    val pass: Int,
    val real: Int
) :Serializable
