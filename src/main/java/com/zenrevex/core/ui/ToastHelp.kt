package com.zenrevex.core.ui

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zenrevex.core.exter.YYSApplication

object ToastHelp {
    /**
     * One shared Toast is reused, so each new message replaces the showing text. It is made on
     * first show, on the main looper.
     */
    val toast by lazy {
        Toast.makeText(YYSApplication.applicationContext(), "", Toast.LENGTH_SHORT)
    }
    fun toast(msg: String) {
        val handler = Handler(Looper.getMainLooper())
        // Posting to the main looper lets toast() be called from any thread.
        handler.post {
            toast.setText(msg)
            toast.show()
        }
    }
}
