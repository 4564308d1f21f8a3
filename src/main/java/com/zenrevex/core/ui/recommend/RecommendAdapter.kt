/*
 * Shows each RecommendBean as one row of a BaseAdapter list, reusing inflated rows through a
 * RecommendHolder kept in the row's tag. Each bind fills the logo, name and catalogids and hides
 * the progress group. The row's button gets the one shared onClickListener, and the button's tag
 * holds the row position.
 */
package com.zenrevex.core.ui.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.zenrevex.core.data.beans.RecommendBean
import com.zenrevex.core.utils.ImageLoader
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout

class RecommendAdapter(
    val mContext: Context,
    val data: List<RecommendBean>
) : BaseAdapter() {

    /**
     * Shared by every row and read when getView runs, so set it before rows are bound. If it is
     * null, the button has no click handler.
     */
    var onClickListener: View.OnClickListener? = null


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        var holder: RecommendHolder
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(resLayout("item_gift_bag"), null)
            holder = RecommendHolder(
                ivUrlimg = view.findViewById(resId("iv_urlimg")),
                tvName = view.findViewById(resId("tv_name")),
                tvDetail = view.findViewById(resId("tv_detail")),
                pbNum = view.findViewById(resId("pb_num")),
                tvPercent = view.findViewById(resId("tv_percent")),
                tvGet = view.findViewById(resId("tv_get")),
                llGroup = view.findViewById(resId("ll_progress"))
            )
            // Keeping the holder lets recycled rows skip the findViewById lookups.
            view.tag = holder
        } else {
            holder = (view.tag as RecommendHolder)
        }
        val item = data[position]
        ImageLoader.show(holder.ivUrlimg, item.logo)
        holder.tvName.text = item.name
        holder.tvDetail.text = item.catalogids
        // This is reset on every bind, recycled rows included, so the progress group stays hidden.
        holder.llGroup.visibility = View.GONE
        holder.tvGet.text = "下载"
        // The tag is keyed by the button's own id, so a listener reads the position with
        // getTag(v.id), for example 3 for the fourth row.
        holder.tvGet.setTag(holder.tvGet.id, position)
        holder.tvGet.setOnClickListener(onClickListener)
        return view
    }


    override fun getItem(position: Int): RecommendBean? {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        // The position is used as the id, so ids change when the list changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }
}
