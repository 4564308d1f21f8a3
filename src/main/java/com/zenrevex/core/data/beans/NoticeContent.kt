/*
 * Serializable pair of host and app URL strings, carried inside OrderResult.
 */
package com.zenrevex.core.data.beans

import java.io.Serializable

data class NoticeContent(
    val urlhost: String,
    val appurl: String
) : Serializable
