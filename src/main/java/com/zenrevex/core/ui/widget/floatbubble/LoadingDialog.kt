package com.zenrevex.core.ui.widget.floatbubble

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.WindowManager
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.ui.login.hideSystemUI

// Shows the dialog without taking focus so the system UI can stay hidden
fun AlertDialog.silentShow() {
    // Only with a negative miuiVersion is the dialog shown without focus and with transparent
    // system bars; otherwise it is shown plainly.
    if (YConfig.miuiVersion < 0) {
        this.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        this.show()
        this.window?.decorView?.let { it.hideSystemUI() }
        // The window draws its own transparent bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                navigationBarColor = Color.TRANSPARENT
                statusBarColor = Color.TRANSPARENT
            }
        }
        this.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    } else this.show()
}

/** The SDK's loading dialog: a ProgressDialog in the given theme. */
class LoadingDialog(context: Context, theme: Int) : ProgressDialog(context, theme)
