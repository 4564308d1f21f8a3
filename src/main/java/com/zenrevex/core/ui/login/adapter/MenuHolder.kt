/*
 * Caches a menu row's views; ivSelect stays null in menu mode.
 */
package com.zenrevex.core.ui.login.adapter

import android.widget.ImageView
import android.widget.TextView

data class MenuHolder(
    val tvMethod: TextView,
    val ivMethod: ImageView,
    val ivSelect: ImageView?
)
