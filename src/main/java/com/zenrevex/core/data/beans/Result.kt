/*
 * Represents an outcome as either Success, with non-null data and a message, or Error, with an
 * exception, an optional prompt and a type code.
 */
package com.zenrevex.core.data.beans

sealed class Result<out T : Any> {

    data class Success<out T : Any>(val data: T, val msg: String = "") : Result<T>() {
        override fun toString(): String {
            return "Success(data=$data, msg=$msg)"
        }
    }

    /**
     * Because T is covariant and Error extends Result<Nothing>, one Error value can be assigned to
     * a Result of any data type.
     */
    data class Error(val exception: Exception, val prompt: String? = null, val type: Int = 0) :
        Result<Nothing>() {
        override fun toString(): String {
            return "Error(exception=$exception, prompt=$prompt, type=$type)"
        }
    }

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
