/*
 * Holds shared numeric error codes as compile-time constants.
 */
package com.zenrevex.core.utils

object ErrorCodes {
    /**
     * 没有可用的客服
     */
    const val NO_CUSTOM_SERVICE_AVAILABLE = -80
}
