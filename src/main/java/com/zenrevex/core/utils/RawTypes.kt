/*
 * Reduces any reflective Type to a runtime Class: parameterized types give their raw class,
 * generic arrays give an array class of the reduced component, type variables give Object, and
 * wildcards give their first upper bound.
 */
package com.zenrevex.core.utils

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

fun getRawCls(type: Type?): Class<*> {
    return when {
        type is Class<*> -> type
        type is ParameterizedType -> {
            val rawType = type.rawType
            checkArgument(rawType is Class<*>)
            rawType as Class<*>
        }
        type is GenericArrayType -> {
            val componentType = getRawCls(type.genericComponentType)
            // Creating an empty array is how the array Class for a component is obtained; e.g.
            // String gives String[].class.
            java.lang.reflect.Array.newInstance(componentType, 0).javaClass
        }
        type is TypeVariable<*> -> Any::class.java
        type is WildcardType -> getRawCls(type.upperBounds[0])
        else -> {
            val className = type?.javaClass?.name ?: "null"
            throw IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <$type> is of type $className")
        }
    }
}

fun checkArgument(condition: Boolean) { require(condition) }
