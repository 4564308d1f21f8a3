/*
 * Sends the SDK's log calls to Timber, or to KLog for debug-level and error calls when
 * YConfig.isDebug() is true. init should run first. It removes every planted tree and plants
 * either a plain DebugTree in debug builds or a tree that drops verbose and debug output
 * otherwise. Messages passed to Timber get a TAG prefix from formatMessage. The HTTP logger
 * follows the same path as d(String).
 */
package com.zenrevex.core.inter

import android.content.Context
import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor
import com.zenrevex.core.utils.KLog
import timber.log.Timber

class YLogger private constructor() {

    /**
     * Non-debug tree: VERBOSE and DEBUG entries are dropped, so d() calls and HTTP logs are
     * discarded, and every other priority goes through DebugTree's normal output.
     */
    private class CrashReportingTree : Timber.DebugTree() {

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return
            }
            super.log(priority, tag, message, t)
        }
    }

    companion object {

        const val TAG = "YYSDK"
        /**
         * One shared instance returned by getHttpLogger. Each OkHttp log line goes to KLog in
         * debug, or to Timber.d otherwise.
         */
        private val httpLogger: HttpLoggingInterceptor.Logger =
            object : HttpLoggingInterceptor.Logger {

                override fun log(message: String) {

                    if (YConfig.isDebug()) {
                        KLog.d_(message, 5)
                    } else {
                        Timber.d(message.formatMessage())
                    }

                }
            }

        fun init(context: Context) {

            // Uprooting first means a repeated init leaves exactly one tree rather than stacking
            // duplicates that would print each line twice.
            Timber.uprootAll()
            if (YConfig.isDebug()) {
                Timber.plant(Timber.DebugTree())
            } else {
                Timber.plant(CrashReportingTree())
            }
        }

        fun getHttpLogger(): HttpLoggingInterceptor.Logger {
            return httpLogger
        }

        @JvmStatic
        fun d(message: String?) {

            if (YConfig.isDebug()) {
                KLog.d_(message, 5)
            } else {
                Timber.d(message.formatMessage())
            }


        }

        @JvmStatic
        fun d(t: Throwable?, message: String?) {
            Timber.d(t, message.formatMessage())
        }

        @JvmStatic
        fun d(t: Throwable?) {
            Timber.d(t)
        }

        @JvmStatic
        fun i(message: String?) {
            Timber.i(message.formatMessage())
        }


        @JvmStatic
        fun i(t: Throwable?, message: String?) {
            Timber.i(t, message.formatMessage())
        }

        @JvmStatic
        fun i(t: Throwable?) {
            Timber.i(t)
        }

        @JvmStatic
        fun w(t: Throwable?, message: String?) {
            Timber.w(t, message.formatMessage())
        }

        @JvmStatic
        fun w(message: String?) {
            Timber.w(message.formatMessage())
        }

        @JvmStatic
        fun w(t: Throwable?) {
            Timber.w(t)
        }

        @JvmStatic
        fun e(t: Throwable?, message: String?) {
            Timber.e(t, message.formatMessage())
        }

        @JvmStatic
        fun e(message: String?) {
            Timber.e(message.formatMessage())
        }

        /**
         * Reports the throwable and its optional extra infos to YCrashReport, then also logs it at
         * error level.
         */
        @JvmStatic
        fun se(t: Throwable, infos: Map<String, Any>? = null) {
            YCrashReport.reportError(t, infos)
            Timber.e(t)
        }


        @JvmStatic
        fun e(t: Throwable?) {

            // In debug only the throwable's message reaches KLog, so the stack trace is not
            // printed there. A null throwable or message passes null.
            if (YConfig.isDebug()) {
                KLog.e_(t?.message, 5)
            } else {
                Timber.e(t)
            }
        }


        /**
         * The receiver may be null, and the template renders it as text. For example, "hi" becomes
         * "===YYSDK>>  hi " and null becomes "===YYSDK>>  null ".
         */
        private fun String?.formatMessage(): String {
            return "===$TAG>>  $this "
        }
    }
}
