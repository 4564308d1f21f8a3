/*
 * Bundles the cached user list with udid into one JSON string.
 */
package com.zenrevex.core.data.beans

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

data class UserCacheBean(var listUser: MutableList<User>, var udid: String) : Serializable {

    /**
     * Produces an object with "udid" and a "listUser" array, each entry holding only the four
     * fields getJsonObject writes.
     */
    fun toJson(): String {
        val jsonArray = JSONArray()
        listUser?.forEach {
            jsonArray.put(it.getJsonObject())
        }
        return JSONObject().apply {
            put("udid", udid)
            put("listUser", jsonArray)
        }.toString()
    }
}
