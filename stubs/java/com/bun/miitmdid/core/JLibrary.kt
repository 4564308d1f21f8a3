// Stands in for the MSA OAID library's JLibrary (not served by any registry): only logs the call.
package com.bun.miitmdid.core

import android.content.Context
import android.util.Log

object JLibrary {
    fun InitEntry(context: Context) { Log.d("MSA", "JLibrary.InitEntry($context)") }
}
