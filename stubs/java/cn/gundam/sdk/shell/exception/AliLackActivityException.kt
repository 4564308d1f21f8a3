// Stands in for the channel SDK's exception (cn.gundam.sdk.shell, not served by any registry) thrown when a
// call that shows the channel's own screen gets no live activity. Written for ChannelShell.exit.
package cn.gundam.sdk.shell.exception

class AliLackActivityException : Exception("channel SDK needs a live activity")
