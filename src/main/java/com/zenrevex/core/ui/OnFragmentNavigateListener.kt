package com.zenrevex.core.ui

import android.os.Bundle
import com.zenrevex.core.ui.base.BaseFragment

/**
 * fragment 跳转回调
 */
interface OnFragmentNavigateListener {

    /**
     * 跳转到某个fragment
     */
    fun onNavigateTo(
        cls: Class<out BaseFragment>,
        tag: String,
        data: Bundle?,
        popSelf: Boolean = false
    )

    /**
     * 返回上一级
     */
    fun finishFragment()
}
