/*
 * Mutable reply wrapper whose code, data and msg default to 0, null, null.
 */
package com.zenrevex.core.data.model.api

data class BaseResponse<T>(var code: Int = 0, var data: T? = null, var msg: String? = null)
