// Stands in for ByteDance AppLog's InitConfig (not served by any registry): only logs each call.
package com.bytedance.applog

import android.util.Log

class InitConfig(private val aid: String, private val channel: String) {
    fun setUriConfig(config: Int) { Log.d("AppLog", "InitConfig.setUriConfig($config)") }
    fun setEnablePlay(enable: Boolean) { Log.d("AppLog", "InitConfig.setEnablePlay($enable)") }
    fun setAbEnable(enable: Boolean) { Log.d("AppLog", "InitConfig.setAbEnable($enable)") }
    fun setAutoStart(autoStart: Boolean) { Log.d("AppLog", "InitConfig.setAutoStart($autoStart)") }
    override fun toString() = "InitConfig(aid=$aid, channel=$channel)"
}
