/*
 * Shows a list of OrderRecord entries, one row each, with a view-holder pattern. A new row is
 * inflated from item_record and its four text views are saved in a RecordHolder tag. A recycled
 * row reuses that tag. Each bind sets the id, a formatted amount, the status with its colour, and
 * the date.
 */
package com.zenrevex.core.ui.login.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zenrevex.core.data.beans.OrderRecord
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import com.zenrevex.core.utils.resString

class RecordsAdapter(
    val mContext: Context, val data: List<OrderRecord>
) : BaseAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): OrderRecord? {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: RecordHolder
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(resLayout("item_record"), null).also {
                viewHolder = RecordHolder(
                    it.findViewById<View>(resId("tv_order_id")) as TextView,
                    it.findViewById<View>(resId("tv_order_status")) as TextView,
                    it.findViewById<View>(resId("tv_order_count")) as TextView,
                    it.findViewById<View>(resId("tv_order_time")) as TextView
                )
                it.tag = viewHolder
            }
        } else {
            view = convertView
            viewHolder = convertView.tag as RecordHolder
        }
        val item = data[position]
        viewHolder.tvOrderId.text = item.id
        // The amount is the format argument of the pay_rmb_amount string resource, so that string
        // decides how the amount is shown.
        viewHolder.tvOrderCount.text = mContext.getString(resString("pay_rmb_amount"), item.amount)
        viewHolder.tvOrderStatus.text = item.status
        // Only a six-digit hex value is applied as the status colour; otherwise the layout's one
        if (!item.color.isNullOrEmpty() && item.color!!.length == 6) {
            viewHolder.tvOrderStatus.setTextColor(Color.parseColor("#${item.color}"))
        } else viewHolder.tvOrderStatus.setTextColor(Color.parseColor("#FF616161"))
        // Every space becomes a line break, so date and time parts separated by a space show on
        // two lines; a null date leaves the text empty.
        viewHolder.tvOrderTime.text = item.date?.replace(" ", "\n")
        return view
    }
}
