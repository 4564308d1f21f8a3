// Stands in for ByteDance's HumeSDK channel reader (not served by any registry): logs the call, reads no channel.
package com.bytedance.hume.readapk

import android.content.Context
import android.util.Log

object HumeSDK {
    fun getChannel(context: Context): String {
        Log.d("HumeSDK", "getChannel($context)")
        return ""
    }
}
