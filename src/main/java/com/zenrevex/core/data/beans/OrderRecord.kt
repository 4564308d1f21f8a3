/*
 * Order row whose fields are all nullable strings defaulting to empty.
 */
package com.zenrevex.core.data.beans

data class OrderRecord(
    val id: String? = "",
    val status: String? = "",
    val amount: String? = "",
    val date: String? = "",
    val color: String? = "",
)
