/*
 * Wraps Bugly crash reporting. init stores the context and starts the reporter, and addCustomInfo
 * then attaches string user data. reportError is static and can be called without an instance: it
 * logs optional details and posts a caught exception.
 */
package com.zenrevex.core.inter

import android.content.Context
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport

class YCrashReport private constructor() {

    companion object {
        val instance: YCrashReport by lazy {
            YCrashReport()
        }

        fun reportError(e: Throwable, infos: Map<String, Any>?=null) {
            infos?.also {
                // Entries are logged under tag YYSDK as "k1 : v1, k2 : v2".
                BuglyLog.i("YYSDK",infos.entries.joinToString { p -> p.key +" : "+ p.value })
            }
            CrashReport.postCatchedException(e)
        }

        fun attachBaseContext(base: Context?) {
        }
    }

    private var mContext: Context? = null
    fun init(context: Context, vararg pair: Pair<String, Any?>) {
        mContext = context
        CrashReport.initCrashReport(context, "BUGLY_APP_ID", false)
        addCustomInfo(*pair)
    }

    fun addCustomInfo(vararg pair: Pair<String, Any?>) {
        // Does nothing until init has stored a context. Values go through toString, so a null
        // value is stored as "null".
        mContext ?: return
        pair.forEach { p ->
            CrashReport.putUserData(
                mContext!!,
                p.first,
                p.second.toString(),
            )
        }
    }
}
