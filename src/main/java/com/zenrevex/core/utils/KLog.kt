package com.zenrevex.core.utils

import android.util.Log

/**
 * Debug log that tags each line with the calling class and marks it with the caller's file and
 * line. Prints nothing until init(true).
 */
object KLog {

    private var enabled = false

    fun init(isShowLog: Boolean) {
        enabled = isShowLog
    }

    fun i(msg: Any?) = log(Log.INFO, msg, 4)

    fun e(msg: Any?) = log(Log.ERROR, msg, 4)

    /**
     * stackOffset picks the frame reported as the caller, counted as in Thread.getStackTrace on
     * Android: 4 is the direct caller of d_, 5 the one above it (e.g. YLogger's caller).
     */
    fun d_(msg: Any?, stackOffset: Int) = log(Log.DEBUG, msg, stackOffset)

    fun e_(msg: Any?, stackOffset: Int) = log(Log.ERROR, msg, stackOffset)

    private fun log(priority: Int, msg: Any?, stackOffset: Int) {
        if (!enabled) return
        // Frame 0 is this function and 1 the public KLog member, i.e. offset 2 on Android.
        val frame = Throwable().stackTrace.getOrNull(stackOffset - 2)
        val tag = frame?.className?.substringAfterLast('.')?.substringBefore('$') ?: "KLog"
        val where = frame?.let { "(${it.fileName}:${it.lineNumber})#${it.methodName} " } ?: ""
        Log.println(priority, tag, where + msg)
    }
}
