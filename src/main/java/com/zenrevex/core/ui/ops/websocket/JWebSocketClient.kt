/*
 * Logs each connection event of a WebSocket client that uses the RFC 6455 protocol draft.
 * Subclasses override only the callbacks they need, as the helper's anonymous client does for
 * onMessage.
 */
package com.zenrevex.core.ui.ops.websocket

import com.zenrevex.core.utils.KLog
import java.net.URI
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ServerHandshake

open class JWebSocketClient(serverUri: URI?) : WebSocketClient(serverUri, Draft_6455()) {
    override fun onOpen(handshakedata: ServerHandshake) {
        KLog.i("onOpen()")
    }

    override fun onMessage(message: String) {
        KLog.i("onMessage()" + message)
    }

    override fun onClose(code: Int, reason: String, remote: Boolean) {
        KLog.i("onClose()" + reason)
    }

    override fun onError(ex: Exception) {
        KLog.i("onError()" + ex.message)
    }
}
