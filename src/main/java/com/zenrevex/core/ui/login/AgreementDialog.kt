/*
 * Shows the user agreement or the privacy policy in a full-screen dialog. show first picks the
 * document from its key. It then builds a padded vertical layout with a centred title above the
 * body text, wraps it in a scroll view and displays it in the single dialog created with this
 * object.
 */
package com.zenrevex.core.ui.login

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zenrevex.core.R
import com.zenrevex.core.utils.dip2px

//显示用户协议和隐私权政策
class AgreementDialog(val context: Context) {
    private lateinit var data: DocumentData
    private var dialog: Dialog = Dialog(context, R.style.Dialog_Fullscreen)

    fun show(stringExtra: String) {
        getData(stringExtra)
        val scrollView = ScrollView(context)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(dip2px(context, 30f), dip2px(context, 30f), dip2px(context, 30f), dip2px(context, 30f))
        val title = TextView(context)
        title.setPadding(0, 0, 0, dip2px(context, 15f))
        // The value from dip2px is given to textSize, which TextView reads as scaled pixels.
        title.textSize = 1 * dip2px(context, 8f).toFloat()
        title.setTextColor(context.resources.getColor(R.color.black))
        title.gravity = Gravity.CENTER_HORIZONTAL
        title.text = data.title
        layout.addView(title)
        val content = TextView(context)
        content.textSize = 1 * dip2px(context, 5f).toFloat()
        content.setTextColor(context.resources.getColor(R.color.black))
        content.text = data.data
        layout.addView(content)
        scrollView.addView(layout)
        dialog.setContentView(scrollView)
        dialog.show()
    }

    private fun getData(stringExtra: String?) {
        // Any key other than USER_AGREEMENT, null included, selects PRIVACY_POLICY.
        data = if (stringExtra == "USER_AGREEMENT") USER_AGREEMENT else PRIVACY_POLICY
    }
}
