/*
 * Payment option implementing MenuItem: payname serves as its text, imgurl as its image, and
 * selection is a nullable flag.
 */
package com.zenrevex.core.data.beans

import com.zenrevex.core.ui.login.adapter.MenuItem

import java.io.Serializable

class PayMethod(
    val overdrawn: Int,
    val paychar: String,
    val payname: String,
    val imgurl: String?,
    private var isSelect: Boolean?
) : MenuItem, Serializable {

    /**
     * A null flag counts as unselected.
     */
    override fun isSelect(): Boolean {
        return isSelect ?: false
    }

    fun isSelectOrNull(): Boolean? {
        return isSelect
    }

    fun setSelect(isSelect: Boolean?) {
        this.isSelect = isSelect
    }

    override fun opText(): String {
        return payname
    }

    /**
     * A missing image URL becomes an empty string.
     */
    override fun opImage(): String {
        return imgurl ?: ""
    }

}
