/*
 * A plain class rather than a data class, so it gets no generated equals, toString or copy.
 */
package com.zenrevex.core.data.beans

class GenerateAccountsBean(
    val uname:String,
    val password:String,
    val popout:List<Popout>?
)
