// Stands in for Kwai TurboAgent's TurboConfig (not served by any registry): holds what the builder was given.
package com.kwai.monitor.log

import android.content.Context

class TurboConfig private constructor(private val values: Map<String, Any?>) {
    override fun toString() = "TurboConfig$values"

    class TurboConfigBuilder private constructor(context: Context) {
        private val values = linkedMapOf<String, Any?>("context" to context)
        fun setAppId(appId: String) = apply { values["appId"] = appId }
        fun setAppName(appName: String) = apply { values["appName"] = appName }
        fun setAppChannel(channel: String) = apply { values["appChannel"] = channel }
        fun setEnableDebug(debug: Boolean) = apply { values["enableDebug"] = debug }
        fun build() = TurboConfig(values)

        companion object {
            fun create(context: Context) = TurboConfigBuilder(context)
        }
    }
}
