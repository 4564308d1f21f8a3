package com.zenrevex.core.ui.login

/**
 * Pairs a title with its data string; neither field has a default.
 */
data class DocumentData(
    val title: String,
    val data: String
)
