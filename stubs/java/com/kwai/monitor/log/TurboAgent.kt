// Stands in for Kwai's TurboAgent attribution SDK (not served by any registry): only logs each call.
package com.kwai.monitor.log

import android.util.Log

object TurboAgent {
    private fun log(msg: String) { Log.d("TurboAgent", msg) }
    fun init(config: TurboConfig) = log("init($config)")
    fun onRegister() = log("onRegister()")
    fun onGameCreateRole(roleName: String?) = log("onGameCreateRole($roleName)")
    fun onGameUpgradeRole(level: Int) = log("onGameUpgradeRole($level)")
    fun onPay(amount: Double) = log("onPay($amount)")
    fun onOrderPayed(amount: Double) = log("onOrderPayed($amount)")
    fun onPassKeyGameCard() = log("onPassKeyGameCard()")
    fun onVipLevelUp(vipLevel: Int) = log("onVipLevelUp($vipLevel)")
    fun onPageResume() = log("onPageResume()")
    fun onAppActive() = log("onAppActive()")
    fun onPagePause() = log("onPagePause()")
}
