/*
 * No-op login callback that ignores both age and info.
 */
package com.zenrevex.core.inter.tp

object IgnoredFusionLoginCallback : (Int, Map<String, Any>) -> Unit {

    override fun invoke(age: Int, info: Map<String, Any>) {

    }
}
