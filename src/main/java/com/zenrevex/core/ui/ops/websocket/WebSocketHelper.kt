/*
 * Keeps one shared WebSocket client and one listener, and creates, reconnects or closes the client
 * on demand. A caller drives it by calling sendHeartbeat again and again. The first call builds
 * and connects the client, later calls start a background reconnect if it has closed, and each
 * call sends the user id when the socket is open. Incoming text is parsed into an InspectResponse
 * and handed to the stored listener. closeWebSocket clears both the listener and the client, so
 * the next heartbeat builds a fresh client.
 */
package com.zenrevex.core.ui.ops.websocket

import com.zenrevex.core.data.beans.InspectResponse
import com.zenrevex.core.data.model.api.RootService.requestWebSString
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.utils.JsonConverterFactory
import com.zenrevex.core.utils.KLog
import java.net.URI
import okhttp3.MediaType
import okhttp3.ResponseBody

object WebSocketHelper {

    /**
     * Null until initSocketClient runs, and null again after closeWebSocket; reconnectWs reuses a
     * closed client object instead of replacing it.
     */
    var client: JWebSocketClient? = null

    interface WebSocketListener_matthew {
        fun setInspect(response: InspectResponse)
    }


    /**
     * 发送心跳（当前用户 uid）
     */
    private var webSocketListener: WebSocketListener_matthew? = null
    fun sendHeartbeat(listener: WebSocketListener_matthew) {
        // Only the first listener is kept; later ones are ignored until closeWebSocket clears it.
        if (webSocketListener == null) {
            webSocketListener = listener
        }
        if (client != null) {
            if (client!!.isClosed) {
                //反正是断开了，我就重新连接一次吧
                reconnectWs()
            }
        } else {
            initSocketClient()
        }
        // The reconnect runs on its own thread and is not awaited, so right after starting it this
        // check can still find the socket not open and skip the send.
        if (client != null) {
            if (client!!.isOpen) {
                val uid = YConfig.user?.uid?:""
                client!!.send(uid)
            } else {
                KLog.e("socket没有打开")
            }
        }
    }


    fun closeWebSocket() {
        webSocketListener = null
        try {
            client?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            client = null//不能再次复用，需要新建
        }

    }

    fun initSocketClient() {
        val uri:URI = URI.create("ws://ws-server.example:8889".requestWebSString)
        client = object : JWebSocketClient(uri) {
            override fun onMessage(message: String) {
                KLog.i("onMessage"+message)
                //将JSON的String 转成我们封装的bean对象
                val convert =JsonConverterFactory.JsonConverter<InspectResponse>(InspectResponse::class.java).convert(ResponseBody.create(MediaType.parse(message), message))
                if (convert != null) {
                    webSocketListener?.setInspect(convert)
                }
            }
        }

        try {
            // Blocks the calling thread until the handshake finishes or fails.
            client!!.connectBlocking()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            KLog.e(e.message)
        }
    }

    /**
     * 开启重连
     */
    fun reconnectWs() {
        object : Thread() {
            override fun run() {
                try {
                    //connectBlocking多出一个等待操作，会先连接再发送，否则未连接发送会报错
                    // One reconnect at a time, of the client still kept and still closed.
                    synchronized(this@WebSocketHelper) {
                        client?.let { if (it.isClosed) it.reconnectBlocking() }
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }.start()
    }
}
