// Stands in for ByteDance's AppLog analytics SDK (not served by any registry): only logs each call.
package com.bytedance.applog

import android.content.Context
import android.util.Log

object AppLog {
    fun init(context: Context, config: InitConfig) { Log.d("AppLog", "init($context, $config)") }
    fun setUserUniqueID(id: String?) { Log.d("AppLog", "setUserUniqueID($id)") }
    fun onResume(context: Context) { Log.d("AppLog", "onResume($context)") }
    fun onPause(context: Context) { Log.d("AppLog", "onPause($context)") }
}
