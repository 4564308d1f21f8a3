package com.zenrevex.core.inter

import android.content.Intent
import com.zenrevex.core.exter.YYSApplication

/**
 * Lets the user pick a folder from the current activity; YYSDK.onActivityResult handles the answer
 * under request code 6663.
 */
fun setFile() {
    YYSApplication.getCurrentActivity()
        ?.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 6663)
}
