/*
 * Holds nullable Int errors for username and password, plus a validity flag defaulting to false.
 */
package com.zenrevex.core.data.beans

data class LoginFormState(
    val usernameError: Int? = null,
    val passwordError: Int? = null,
    val isDataValid: Boolean = false
)
