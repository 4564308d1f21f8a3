/*
 * Shows each GiftBag as a list row with image, name, detail and a remaining-percentage bar,
 * reusing inflated rows through a GiftHolder kept in the view tag, and sends taps on each row's
 * get button to one shared listener.
 */
package com.zenrevex.core.ui.gift

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.zenrevex.core.data.beans.GiftBag
import com.zenrevex.core.utils.ImageLoader
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout

/**
 *  礼物背包用的adapter
 */
class GiftAdapter(
	val mContext: Context,
	val data: List<GiftBag>
) : BaseAdapter() {
	
	/**
	 * Attached to every get button when its row is bound, so it only reaches rows bound after it
	 * is set.
	 */
	var onClickListener: View.OnClickListener? = null
	
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val itemView: View
		val holder: GiftHolder
		if (null == convertView) {
			itemView = LayoutInflater.from(mContext).inflate(resLayout("item_gift_bag"), null)
			holder = GiftHolder(
				itemView.findViewById(resId("iv_urlimg")),
				itemView.findViewById(resId("tv_name")),
				itemView.findViewById(resId("tv_detail")),
				itemView.findViewById(resId("pb_num")),
				itemView.findViewById(resId("tv_percent")),
				itemView.findViewById(resId("tv_get"))
			)
			itemView.tag = holder
		} else {
			itemView = convertView
			holder = itemView.tag as GiftHolder
		}
		
		val bean = data[position]
		ImageLoader.show(holder.ivUrlimg, bean.urlimg)
		holder.tvName.text = bean.name
		holder.tvDetail.text = bean.detail
		// Share still undrawn, in integer math: total 200, draw 50 gives 150*100/200 = 75.
		val percent = bean.total.minus(bean.draw).times(100).div(bean.total)
		holder.pbNum.progress = percent
		holder.tvPercent.text = "${percent}%"
		
		// Keyed by the button's own id so the shared listener can read back which row was tapped.
		holder.tvGet.setTag(holder.tvGet.id, position)
		holder.tvGet.setOnClickListener(onClickListener)
		return itemView
	}
	
	override fun getItem(position: Int): GiftBag? = data[position]
	
	override fun getItemId(position: Int): Long = position.toLong()
	
	override fun getCount(): Int = data.size
	
}
