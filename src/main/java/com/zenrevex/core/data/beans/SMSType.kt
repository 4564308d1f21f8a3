/*
 * Groups integer codes for SMS request types; FIND_PWD and CHANGE_PWD both equal 15, so they
 * cannot be told apart by value.
 */
package com.zenrevex.core.data.beans

object SMSType {
    const val REGISTER = 10
    const val LOGIN = 12
    const val BIND_PHONE = 13
    const val UN_BIND_PHONE = 14
    const val FIND_PWD = 15
    const val CHANGE_PWD = 15
}
