/*
 * Lists login records from a fixed list, showing device, IP and login time in each row. A
 * LoginRecordsHolder kept in each row's tag holds its three TextViews, so recycled rows skip the
 * view lookups.
 */
package com.zenrevex.core.ui.login.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zenrevex.core.data.beans.LoginRecord
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout

/**
 * description:登录记录对应的adapter
 */
class LoginRecordsAdapter(val mContext: Context, val data: List<LoginRecord>): BaseAdapter() {

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): LoginRecord? = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    @SuppressLint("ViewHolder", "SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val viewHolder: LoginRecordsHolder
        val view: View

        if (convertView == null){
            // Inflated without a parent, so layout params on the layout's root are not applied.
            view = LayoutInflater.from(mContext).inflate(resLayout("item_login_record"), null)
            viewHolder =
                LoginRecordsHolder(
                    view.findViewById<View>(resId("tv_device")) as TextView,
                    view.findViewById<View>(resId("tv_ip")) as TextView,
                    view.findViewById<View>(resId("tv_login_time")) as TextView
                )
            view.tag = viewHolder
        } else {
            view = convertView
            // A recycled row carries the holder stored in its tag when it was first inflated.
            viewHolder = convertView.tag as LoginRecordsHolder
        }

        val record = data[position]
        viewHolder.tvDevice.text = record.device
        viewHolder.tvIp.text = record.ip
        // Every space becomes a line break, so a datetime written as date then time shows on two
        // lines; a null datetime leaves the text empty.
        viewHolder.tvLoginTime.text = record.datetime?.replace(" ", "\n")
        return view
    }

}
