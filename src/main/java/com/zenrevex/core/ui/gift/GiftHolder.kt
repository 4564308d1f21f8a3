/*
 * Caches the six views of one gift row so GiftAdapter can bind a recycled row without looking them
 * up again.
 */
package com.zenrevex.core.ui.gift

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

internal data class GiftHolder(
	/**
	 * 图片、标题、详情 、进度条、 百分比、领取按钮
	 */
	val ivUrlimg: ImageView,
	val tvName: TextView,
	val tvDetail: TextView,
	val pbNum: ProgressBar,
	val tvPercent: TextView,
	val tvGet: TextView
)
