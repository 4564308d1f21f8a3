/*
 * Converts an array of DocumentFile into a list of caching wrappers, keeping the array's order.
 */
package com.zenrevex.core.utils

import android.support.v4.provider.DocumentFile

fun Array<out DocumentFile>.toCachingList(): List<CachingDocumentFile>{
    val list = mutableListOf<CachingDocumentFile>()
    for (file in this) {
        list.add(CachingDocumentFile(file))
    }
    return list
}
