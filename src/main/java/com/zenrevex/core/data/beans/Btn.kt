package com.zenrevex.core.data.beans

/**
 * All five values are required and non-null, and none has a default.
 */
data class Btn(val middleEvent: Int,val clickcontent: String,val clicktype: Int,val countdown: Int, val name: String)
