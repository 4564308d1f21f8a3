/*
 * Wraps an optional Inspect payload with a code and message; all default when omitted.
 */
package com.zenrevex.core.data.beans

data class InspectResponse(
    var code: Int = 0,
    var data: Inspect? = null,
    var msg: String? = null
)
