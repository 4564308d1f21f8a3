/*
 * Holds only a nullable Popout list, with the same shape as Addict but a separate type.
 */
package com.zenrevex.core.data.beans

data class BeforeInit(val popout:List<Popout>?)
