// Stands in for the channel (fusion) SDK that a fusion build ships under cn.gundam.sdk.shell: the channel's
// sign-in and billing service, not served by any registry and not rebuilt. A plain stand-in written from what
// TPSDKImpl calls: init succeeds, login asks the player and answers with a channel session or a cancel, pay
// answers unpaid, exit asks the player and answers confirm or cancel, role reports are accepted; every call
// is logged.
package cn.gundam.sdk.shell

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.gundam.sdk.shell.exception.AliLackActivityException
import cn.gundam.sdk.shell.exception.AliNotInitException
import java.util.UUID

object ChannelShell {
    /** Hears what the channel reports by itself: its init result and each login. */
    interface Listener {
        fun onInit(success: Boolean, msg: String)

        /** [age] is -1 when the channel does not know it; [session] is what the game server verifies. */
        fun onLogin(age: Int, session: Map<String, Any>)

        /** The player closed the channel's login without signing in. */
        fun onLoginCancel()
    }

    private val main = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    private var prefs: SharedPreferences? = null

    private fun log(msg: String) = Log.i("ChannelShell", msg)

    fun init(app: Application, listener: Listener) {
        log("init")
        this.listener = listener
        prefs = app.getSharedPreferences("channel_shell", Context.MODE_PRIVATE)
        main.post { listener.onInit(true, "") }
    }

    /** Offers the device's channel account (made on first use); signing in answers it with a new session id. */
    @Throws(AliNotInitException::class)
    fun login(act: Activity) {
        val p = prefs ?: throw AliNotInitException()
        val uid = p.getString("uid", null) ?: UUID.randomUUID().toString().also { p.edit().putString("uid", it).apply() }
        log("login $uid on ${act.localClassName}")
        AlertDialog.Builder(act).setTitle("渠道登录").setMessage("渠道账号 ${uid.take(8)}")
            .setPositiveButton("登录") { _, _ -> listener?.onLogin(-1, mapOf("uid" to uid, "sid" to UUID.randomUUID().toString())) }
            .setNegativeButton("取消") { _, _ -> listener?.onLoginCancel() }
            .setOnCancelListener { listener?.onLoginCancel() }
            .show()
    }

    fun logout(act: Activity, onResult: (Boolean) -> Unit) {
        log("logout on ${act.localClassName}")
        main.post { onResult(true) }
    }

    /** Billing stand-in: no payment is ever taken, so every order answers unpaid. */
    fun pay(act: Activity, order: Map<String, Any>, onResult: (paid: Boolean, msg: String) -> Unit) {
        log("pay $order on ${act.localClassName}")
        main.post { onResult(false, "未支付") }
    }

    /** Asks the player, on the UI thread whatever thread calls, whether to leave the game; answers true for confirm, false for cancel. */
    @Throws(AliLackActivityException::class, AliNotInitException::class)
    fun exit(act: Activity, onResult: (confirm: Boolean) -> Unit) {
        if (prefs == null) throw AliNotInitException()
        if (act.isFinishing || act.isDestroyed) throw AliLackActivityException()
        log("exit on ${act.localClassName}")
        act.runOnUiThread {
            AlertDialog.Builder(act).setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出") { _, _ -> onResult(true) }
                .setNegativeButton("取消") { _, _ -> onResult(false) }
                .setOnCancelListener { onResult(false) }
                .show()
        }
    }

    fun reportRole(act: Activity, role: Map<String, Any?>, onResult: (success: Boolean, msg: String) -> Unit) {
        log("role $role on ${act.localClassName}")
        main.post { onResult(true, "") }
    }

    fun onLifecycle(act: Activity, event: String, data: Intent? = null) {
        log("$event ${act.localClassName} ${data ?: ""}")
    }
}
