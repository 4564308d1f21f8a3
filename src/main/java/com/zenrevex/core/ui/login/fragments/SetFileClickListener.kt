/*
 * A single shared click listener that calls setFile() no matter which view was clicked.
 */
package com.zenrevex.core.ui.login.fragments

import android.view.View
import com.zenrevex.core.inter.setFile

internal object SetFileClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                setFile()
            }

        }
