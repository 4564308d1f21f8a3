/*
 * An immutable set of one row's views, built once for each inflated row and stored in its tag.
 */
package com.zenrevex.core.ui.recommend

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

internal data class RecommendHolder(
    val ivUrlimg: ImageView,
    val tvName: TextView,
    val tvDetail: TextView,
    val pbNum: ProgressBar,
    val tvPercent: TextView,
    val tvGet: TextView,
    val llGroup: LinearLayout
)
