/*
 * Gson maps the JSON key "htmlstr" to content, and the class is Serializable.
 */
package com.zenrevex.core.data.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Announcement(@SerializedName("htmlstr") val content:String):Serializable
