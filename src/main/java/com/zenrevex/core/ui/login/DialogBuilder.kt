/*
 * Fills an intent for DialogActivity with a screen flag and an argument bundle through chained
 * calls, then starts it; without setIntent the activity opens FLAG_SPLASH.
 */
package com.zenrevex.core.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle

class DialogBuilder(val context: Context?) {
    private var intent: Intent = Intent(context, DialogActivity::class.java)

    fun setIntent(keyIntent: Int): DialogBuilder {
        intent.putExtra(DialogActivity.KEY_INTENT, keyIntent)
        return this
    }

    fun bundle(bundle: Bundle): DialogBuilder {
        intent.putExtra(DialogActivity.KEY_DATA, bundle)
        return this
    }

    fun start() {
        // This flag is needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }
}
