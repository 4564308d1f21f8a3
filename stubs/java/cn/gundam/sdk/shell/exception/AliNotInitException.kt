// Stands in for the channel SDK's exception (cn.gundam.sdk.shell, not served by any registry) thrown when
// the channel is called before its init. Written for ChannelShell.
package cn.gundam.sdk.shell.exception

class AliNotInitException : Exception("channel SDK not initialised")
