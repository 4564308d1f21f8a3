package com.zenrevex.core.data.beans

/**
 * A missing isexit stays 0, so the page is not shown by default.
 */
data class Inspect(
    var isexit: Int = 0 // 是否显示页面 0：不显示  1：显示  2：不能关闭
)
