/*
 * Supplies list rows for a list of MenuItem entries, in one of two modes chosen by type. A new row
 * is inflated once, and its views are cached in a MenuHolder stored as the view's tag; a recycled
 * row reuses that tag. Each row is then filled from the item at its position. In pay mode the
 * image is loaded through ImageLoader and a selection icon reflects isSelect. In user-menu mode,
 * opImage is used as a drawable name.
 */
package com.zenrevex.core.ui.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zenrevex.core.utils.ImageLoader
import com.zenrevex.core.utils.resDrawable
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout

class MenuAdapter<T : MenuItem>(
    val mContext: Context,
    val type: Int = FLAG_PAY,
    val data: List<T>
) : BaseAdapter() {

    companion object {
        const val FLAG_PAY = 0
        const val FLAG_USER_MENU = 1
    }

    /**
     * The layout is fixed at construction from type; any value other than FLAG_PAY, not only
     * FLAG_USER_MENU, gets the menu layout.
     */
    private var layoutRes: String = if (type == FLAG_PAY) "item_pay_method" else "item_menu"

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): T? {
        return data.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: MenuHolder
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(resLayout(layoutRes), null).also {
                val tvMethod = it.findViewById<View>(resId("tv")) as TextView
                val ivMethod = it.findViewById<View>(resId("iv")) as ImageView
                // Only the pay layout is searched for iv_select, so in menu mode the holder keeps
                // null and the later safe call does nothing.
                val ivSelect: ImageView? = if (type == FLAG_PAY) it.findViewById<View>(resId("iv_select")) as ImageView else null
                holder = MenuHolder(tvMethod, ivMethod, ivSelect)
                it.tag = holder
            }
        } else {
            view = convertView
            // The cast works only if every recycled view was inflated here, because only those
            // views carry a MenuHolder tag.
            holder = convertView.tag as MenuHolder
        }
        val item = data[position]
        holder.tvMethod.text = item.opText()
        if (type == FLAG_PAY) {
            ImageLoader.show(holder.ivMethod, item.opImage(), -1, -1)
            holder.ivSelect?.setImageResource(resDrawable(
                if(item.isSelect()) "icon_select_selected_choose" else "icon_select_no_selected_choose"
            ))
        } else {
            holder.ivMethod.setImageResource(resDrawable(item.opImage()))
        }
        return view
    }
}
