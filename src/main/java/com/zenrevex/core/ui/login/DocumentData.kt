package com.zenrevex.core.ui.login

import com.zenrevex.core.inter.YConfig

/**
 * Pairs a title with its data string; neither field has a default.
 */
data class DocumentData(
    val title: String,
    val data: String
)

/** Read on each use, so both carry the agreement URL of the latest init. */
val USER_AGREEMENT: DocumentData
    get() = DocumentData("用户协议", YConfig.initData?.agree ?: "")

val PRIVACY_POLICY: DocumentData
    get() = DocumentData("隐私政策", YConfig.initData?.agree ?: "")
