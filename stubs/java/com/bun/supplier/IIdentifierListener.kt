// Stands in for the MSA OAID library's IIdentifierListener (not served by any registry).
package com.bun.supplier

fun interface IIdentifierListener {
    fun OnSupport(isSupport: Boolean, supplier: IdSupplier?)
}
