/*
 * Data class whose only field is a nullable list of Popout, so callers must handle null.
 */
package com.zenrevex.core.data.beans

data class Addict(val popout:List<Popout>?)
