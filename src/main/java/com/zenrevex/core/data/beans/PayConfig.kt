/*
 * Payment configuration holding the pay method list and optional popouts.
 */
package com.zenrevex.core.data.beans

import java.io.Serializable

data class PayConfig(
    val list: List<PayMethod>,
    val popout: List<Popout>?,
) : Serializable
