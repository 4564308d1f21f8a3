package com.zenrevex.core.inter.tp

object TPSDKImplFusionLoginResultCallback : (Int, Map<String, Any>) -> Unit {

    /**
     * Ignores both arguments, so fusion login results are discarded here.
     */
    override fun invoke(b: Int, info: Map<String, Any>) {

    }
}
