/*
 * Holds the API path prefix and the remote and local WebSocket server addresses.
 */
package com.zenrevex.core.data.model.api

const val appsdk: String = "v4"
const val WEB_SOCKET_URL: String = "ws://online.sdk.example:8889"
const val WEB_SOCKET_URL_LOCAL: String = "ws://10.10.10.99:8889"
