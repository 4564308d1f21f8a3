package com.zenrevex.core.ui.login.adapter

import android.widget.TextView

/**
 * description:登录记录对应的Holder
 */

internal data class LoginRecordsHolder(
    val tvDevice: TextView,
    val tvIp: TextView,
    val tvLoginTime: TextView
)
