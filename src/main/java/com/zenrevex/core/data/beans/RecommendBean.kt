/*
 * Holds string fields plus three fields typed Any, which accept values of any non-null type.
 */
package com.zenrevex.core.data.beans

data class RecommendBean(
    val catalogids: String,
    val downnum: Any,
    val downurl: String,
    val gamesize: Any,
    val jianjie: Any,
    val logo: String,
    val name: String
)
