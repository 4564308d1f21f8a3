/*
 * Caches the four text views of one order-record row for reuse.
 */
package com.zenrevex.core.ui.login.adapter

import android.widget.TextView

internal data class RecordHolder(
    val tvOrderId: TextView, val tvOrderStatus: TextView, val tvOrderCount: TextView, val tvOrderTime: TextView
)
