/*
 * A row's contract: its label text, its image name or source, and its selection state.
 */
package com.zenrevex.core.ui.login.adapter

interface MenuItem {

    fun opText(): String

    fun opImage(): String

    fun isSelect(): Boolean
}
