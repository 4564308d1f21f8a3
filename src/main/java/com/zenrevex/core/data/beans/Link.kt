/*
 * Pairs display text with its click content, serializable so it can be passed around.
 */
package com.zenrevex.core.data.beans

import java.io.Serializable

data class Link(
    val text: String, //文字
    val clickcontent: String //0布局名称/url地址
) : Serializable
