// Stands in for the MSA OAID library's MdidSdkHelper (not served by any registry): logs the call and
// reports at once that this device offers no OAID.
package com.bun.miitmdid.core

import android.content.Context
import android.util.Log
import com.bun.supplier.IIdentifierListener

object MdidSdkHelper {
    fun InitSdk(context: Context, isLogOn: Boolean, listener: IIdentifierListener) {
        Log.d("MSA", "MdidSdkHelper.InitSdk($context, $isLogOn, $listener)")
        listener.OnSupport(false, null)
    }
}
