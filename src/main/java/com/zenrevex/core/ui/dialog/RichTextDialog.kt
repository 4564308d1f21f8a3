/*
 * Builds a TextView in which each link's text inside the content becomes a clickable span, and a
 * tap passes that link's clickcontent to the callback.
 */
package com.zenrevex.core.ui.dialog

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.zenrevex.core.R
import com.zenrevex.core.data.beans.Link
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.utils.CallBack
import com.zenrevex.core.utils.dip2px

object RichTextDialog {

    private class WebClickableSpan(//点击时执行的操作
        val data: Runnable
    ) :
        ClickableSpan() {
        /**
         * Span text is underlined and drawn in orange2, over the black color set on the view.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true //设置下划线
            ds.color = YYSApplication.instance!!.resources.getColor(R.color.orange2) //设置颜色
        }

        //点击时执行 data
        override fun onClick(widget: View) {
            data.run()
        }

    }

    private fun setSpan(spannable: SpannableString, linkText: String, webClickableSpan: WebClickableSpan) {
        // Only the first occurrence of the link text is marked, so each link text must appear in
        // content.
        val start = spannable.toString().indexOf(linkText)

        spannable.setSpan(webClickableSpan, start, start + linkText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    fun getView(context: Context, content: String, links: List<Link>, callBack: CallBack<String>): TextView {
        val v = TextView(context)
        v.textSize = dip2px(context, 4f) * 1.0f
        v.setTextColor(context.resources.getColor(R.color.black))
        val sb = SpannableString(content)
        links.forEach {
            // Each Runnable captures its own link, so every span reports that link's clickcontent.
            setSpan(sb, it.text, WebClickableSpan(Runnable { callBack.back(it.clickcontent) }))
        }
        v.append(sb)
        // Without LinkMovementMethod the TextView would not deliver taps to the clickable spans.
        v.movementMethod = LinkMovementMethod.getInstance()
        return v
    }
}
