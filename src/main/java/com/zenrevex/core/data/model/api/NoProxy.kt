/*
 * Makes every connection go direct: select always returns only Proxy.NO_PROXY, and failed
 * connections are ignored.
 */
package com.zenrevex.core.data.model.api

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

class NoProxy : ProxySelector() {
    override fun select(uri: URI?): MutableList<Proxy> {
        return mutableListOf(Proxy.NO_PROXY)
    }

    /**
     * Nothing needs marking as failed, because no proxy is ever offered.
     */
    override fun connectFailed(uri: URI?, address: SocketAddress?, failure: IOException?) {
        // ignore
    }
}
