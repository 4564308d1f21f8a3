/*
 * Turns each Retrofit response body into an object of the requested type, using org.json and
 * reflection. responseBodyConverter wraps the declared type in a JsonConverter. Its convert method
 * reads the body as text, finds the raw class with getRawCls and passes both to the recursive
 * parse. parse returns strings as they are, builds lists one element at a time and converts maps
 * through JsonHelper.toMap. For any other class it allocates an instance and fills each declared
 * field from the matching JSON key, recursing into nested values.
 */
package com.zenrevex.core.utils

import com.google.gson.annotations.SerializedName
import com.google.gson.internal.UnsafeAllocator
import com.zenrevex.core.data.model.api.BaseResponse
import com.zenrevex.core.inter.YLogger
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit

class JsonConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<ResponseBody, *> {
        // Every requested type gets the same converter; the Any type argument is erased, so the
        // result is only cast where Retrofit uses it.
        return JsonConverter<Any>(type)
    }

    class JsonConverter<T>(val type: Type) :
        Converter<ResponseBody, T> {

        @Suppress("UNCHECKED_CAST")
        override fun convert(responseBody: ResponseBody?): T? {
            val cls = getRawCls(type)
            // A null body becomes empty text, which fails JSONObject parsing for any non-String
            // target and so yields an instance whose fields all keep their defaults.
            val json = responseBody?.string() ?: ""
            return parse(type, cls, json) as T
        }


        @Suppress("UNCHECKED_CAST")
        private fun parse(fldType: Type, fldCls: Class<*>, value: String): Any? {

            // Classes are compared by name, so the List and Map branches match only when the raw
            // class is exactly that java.util interface, not an implementation such as ArrayList.
            if (fldCls.name == String::class.java.name) {
                return value
            }

            if (fldCls.name == List::class.java.name) {
                // Only the first type argument is read, and it must be a plain Class; for example,
                // List<String> gives String.class.
                val genCls = (fldType as ParameterizedType).actualTypeArguments[0] as Class<*>
                val jArry = JSONArray(value)
                val recList: MutableList<Any?> = ArrayList()
                val size = jArry.length()
                for (idx in 0 until size) {
                    val v = parse(fldType, genCls, jArry[idx].toString())
                    recList.add(v)
                }
                return recList
            }
            // Malformed or non-object JSON, such as "[1]" for a non-list class, is logged and
            // treated as an empty object instead of failing the call.
            val jObj: JSONObject = try {
                JSONObject(value)
            } catch (e: JSONException) {
                YLogger.d("convert to JSONObject warning ${e.message}")
                JSONObject("{}")
            }
            if(fldCls.name == Map::class.java.name){
                return JsonHelper.toMap(jObj)
            }

            // Instantiates the target class without calling any of its constructors
            // Fields absent from the JSON stay at JVM defaults (0, false, null), not at Kotlin
            // property initializers.
            val obj = UnsafeAllocator.INSTANCE.newInstance(fldCls)

            // Only fields declared on this class itself are filled; inherited fields keep their
            // JVM defaults.
            val flds = fldCls.declaredFields
            for (f1 in flds) {
                f1.isAccessible = true
                val sn = f1.getAnnotation(SerializedName::class.java)
                // Alternate names are tried before the primary value; for example, value "id" with
                // alternate ["uid"] searches "uid" and then "id".
                val searchKeys = if (sn != null) {
                    if (sn.alternate.isNotEmpty()) {
                        listOf(*sn.alternate, sn.value)
                    } else {
                        listOf(sn.value)
                    }
                } else {
                    listOf(f1.name)
                }

                for (key in searchKeys) {
                    if (jObj.has(key)) {
                        // A JSON null comes back as JSONObject.NULL, which is not Kotlin null, so
                        // it still reaches the conversions below; a String field then receives the
                        // text "null".
                        var v = jObj.opt(key)
                        if (v != null) {
                            val type = f1.type
                            when (type.name) {
                                List::class.java.name -> {
                                    val genCls =
                                        (f1.genericType as ParameterizedType).actualTypeArguments[0] as Class<*>
                                    val jArr = jObj.optJSONArray(key)
                                    val recArry: MutableList<Any?> = ArrayList()

                                    jArr?.let { jArray ->
                                        val size = jArray.length()
                                        for (idx in 0 until size) {
                                            val v = parse(f1.genericType, genCls, jArray[idx].toString())
                                            recArry.add(v)
                                        }
                                    }
                                    v = recArry
                                }
                                String::class.java.name -> {
                                    v = v.toString()
                                }
                                // Numbers are converted through their text form; unparsable text
                                // gives -1 for Long and 0 for Double and Float, e.g. "abc" on a
                                // Long field stores -1.
                                Int::class.javaPrimitiveType!!.name, "java.lang.Integer" -> {
                                    v = v.toString().toIntOrDefault(0)
                                }
                                Long::class.javaPrimitiveType!!.name, "java.lang.Long" -> {
                                    v = v.toString().toLongOrNull() ?: -1L
                                }
                                Boolean::class.javaPrimitiveType!!.name, "java.lang.Boolean" -> {
                                    // toBoolean yields true only for "true" in any letter case;
                                    // every other text, including "1", gives false.
                                    v = v.toString().toBoolean()
                                }
                                Double::class.javaPrimitiveType!!.name, "java.lang.Double" -> {
                                    v = v.toString().toDoubleOrNull() ?: 0.0
                                }
                                Float::class.javaPrimitiveType!!.name, "java.lang.Float" -> {
                                    v = v.toString().toFloatOrNull() ?: 0f
                                }
                                JSONObject::class.java.name -> {
                                    // A JSON null or an empty array on a JSONObject field becomes
                                    // an empty object; any other value is stored exactly as opt
                                    // returned it.
                                    if (v.toString() == "null" || v.toString() == "[]") {
                                        v = JSONObject("{}")
                                    }
                                }
                                Map::class.java.name ->{
                                    v = JsonHelper.toMap(if (v.toString() == "null" || v.toString() == "") JSONObject("{}") else JSONObject("${v}"))
                                }
                                else -> {
                                    // Inside BaseResponse every non-scalar field is decoded as the
                                    // response's first type argument, e.g. BaseResponse<User>
                                    // builds a User, and BaseResponse<List<User>> builds a list of
                                    // User.
                                    if (fldCls.name == BaseResponse::class.java.name) {
                                        val type1 = (fldType as ParameterizedType).actualTypeArguments[0]
                                        v = if (getRawCls(type1).name == List::class.java.name) {
                                            parse(type1, List::class.java, jObj.optString(key))
                                        } else {
                                            val c =
                                                fldType.actualTypeArguments[0] as Class<*>
                                            parse(
                                                f1.genericType,
                                                c,
                                                jObj.optString(key)
                                            )
                                        }
                                    } else {
                                        // Other nested types recurse with the field's own generic
                                        // type, reading the key's value as text through optString.
                                        v = parse(
                                            f1.genericType,
                                            getRawCls(f1.genericType),
                                            jObj.optString(key)
                                        )
                                    }
                                }
                            }
                            f1[obj] = v
                        }
                        // The search stops at the first key present, so any later names in
                        // searchKeys are ignored.
                        break
                    }
                }
            }
            return obj
        }
    }
}
