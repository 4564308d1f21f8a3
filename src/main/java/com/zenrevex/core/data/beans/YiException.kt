/*
 * Exception carrying an optional cause plus any rawData payload.
 */
package com.zenrevex.core.data.beans

class YiException(message: String?, cause: Throwable? = null, val rawData: Any?) :
    Exception(message, cause)
