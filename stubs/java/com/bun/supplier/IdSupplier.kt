// Stands in for the MSA OAID library's identifier supplier type (not served by any registry).
package com.bun.supplier

interface IdSupplier {
    val isSupported: Boolean
    val oaid: String
}
