/*
 * Serializable data class of five required fields, three integers and two strings, with no
 * defaults.
 */
package com.zenrevex.core.data.beans

import java.io.Serializable

data class Btn(val middleEvent: Int,val clickcontent: String,val clicktype: Int,val countdown: Int, val name: String) : Serializable
