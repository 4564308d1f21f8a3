package com.zenrevex.core.inter.tp

private object TPSDKImplInstanceFactory : () -> TPSDKImpl {

    /**
     * Each call builds a new TPSDKImpl instead of sharing one.
     */
    override fun invoke(): TPSDKImpl {

        return TPSDKImpl()
    }
}
