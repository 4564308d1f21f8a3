package com.zenrevex.core.data.beans

/**
 * Both fields are required constructor arguments with no defaults.
 */
data class NoticeContent(
    val urlhost: String,
    val appurl: String
)
