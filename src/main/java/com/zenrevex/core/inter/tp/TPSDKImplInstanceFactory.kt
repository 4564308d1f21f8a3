package com.zenrevex.core.inter.tp

internal object TPSDKImplInstanceFactory : () -> TPSDKImpl {

    /**
     * Builds the one shared TPSDKImpl; TPSDKImpl.instance calls it once, through lazy.
     */
    override fun invoke(): TPSDKImpl {

        return TPSDKImpl()
    }
}
