/*
 * Wraps an operation's outcome as a success with optional data, an exception, or a plain message.
 * toString renders each case, giving ErrorMessage as its bare text.
 */
package com.gm.memo.hearthappy.bean

sealed class SkyResultData<out T> {
    data class Success<out T>(val data: T? = null):SkyResultData<T>()
    data class Error(val exception: Exception):SkyResultData<Nothing>()
    data class ErrorMessage(val message:String):SkyResultData<Nothing>()

    override fun toString(): String {
        val value = when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
        return value
    }
}
