/*
 * Serializable generic reply: success flag, optional data, optional message.
 */
package com.zenrevex.core.data.beans

import java.io.Serializable

data class YiResponse<T>(val result:Boolean,val data:T?,val msg:String?):Serializable
