/*
 * toJSON and toMap recurse through wrap and unwrap, so nesting is followed at any depth, and null
 * and JSONObject.NULL are swapped in both directions.
 */
package com.zenrevex.core.utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Converts between Maps and JSONObjects, nested objects and arrays included (arrays map to Lists).
 */
object JsonHelper {

    fun toJSON(map: Map<*, *>): JSONObject {
        val json = JSONObject()
        // Keys are stringified, so when two keys have the same text only the last value is kept.
        for ((k, v) in map) json.put(k.toString(), wrap(v))
        return json
    }

    fun toMap(json: JSONObject): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        // LinkedHashMap keeps the order in which JSONObject's keys iterate.
        for (key in json.keys()) map[key] = unwrap(json.opt(key))
        return map
    }

    private fun wrap(v: Any?): Any? = when (v) {
        null -> JSONObject.NULL
        is Map<*, *> -> toJSON(v)
        is Collection<*> -> JSONArray().apply { v.forEach { put(wrap(it)) } }
        is Array<*> -> JSONArray().apply { v.forEach { put(wrap(it)) } }
        else -> v
    }

    private fun unwrap(v: Any?): Any? = when (v) {
        JSONObject.NULL -> null
        is JSONObject -> toMap(v)
        is JSONArray -> (0 until v.length()).map { unwrap(v.opt(it)) }
        else -> v
    }
}
