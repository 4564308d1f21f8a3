/*
 * Shows popout dialogs from a list: the first entry with site 1 appears at once through
 * DDActivity, and each site 2 entry is delayed by its poptime seconds on a shared timer. Top-level
 * entry points start this from a worker thread, and the login variant first removes one blocking
 * popout for its caller.
 */
package com.zenrevex.core.ui.dialog

import android.widget.Button
import com.zenrevex.core.data.beans.Popout
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.ui.login.DDActivity
import com.zenrevex.core.utils.CallBack
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.thread

/**
 * Every scheduled popout runs on the single shared popoutTimer, so cancelTimer stops all of them
 * together; button countdowns run on their own timer and finish.
 */
object PopoutHelper {
    private var popoutTimer: Timer = Timer()
    private val countdownTimer: Timer = Timer()
    lateinit var p: List<Popout>
    fun handlePopout(p: List<Popout>) {
        this.p = p
        // If no activity is current, initTimedTask does not run for this list.
        YYSApplication.getCurrentActivity()?.runOnUiThread {
            initTimedTask()
        }
    }

    fun showDialog(position: Int) {
        if (position > p.size - 1) {
            return
        }
        val p = this.p[position]
        if (p.site == 1) {
            showDialog(p)
        } else {
            // The delay is poptime seconds, so poptime 5 fires after 5000 ms, on the UI thread of
            // whichever activity is current at that moment.
            popoutTimer.schedule(object : TimerTask() {
                override fun run() {
                    YYSApplication.getCurrentActivity()?.runOnUiThread {
                        showDialog(p)
                    }
                }
            }, (p.poptime * 1000).toLong())
        }
    }

    fun showDialog(p: Popout) {
        DDActivity.showDialog(p)
    }

    //设置倒计时的按钮和倒计时间
    fun setCountdown(button: Button, countdown: Int) {
        button.isEnabled = false
        // Kept so each tick can append seconds to the original label and the end can restore it.
        val textValue = button.text
        countdownTimer.countdown(countdown, object : CallBack<Int> {
            override fun back(time: Int) {
                button.post {
                    button.text = "${textValue}($time)"
                }
            }
        }, object : CallBack<Any> {
            override fun back(value: Any) {
                button.post {
                    button.text = textValue
                    button.isEnabled = true
                }
            }
        })

    }

    fun initTimedTask() {
        for (i in p) {
            if (i.site == 2) {
                //存在 site 为 2 的弹窗时，先取消已计划的弹窗
                cancelTimer()
                break
            }
        }
        p.forEachIndexed { index, popout ->
            if (popout.site == 2) {
                showDialog(index)
            }
        }
        p.forEach {
            if (it.site == 1) {
                showDialog(it)
                // This returns from initTimedTask itself, so only the first site 1 entry is shown.
                return
            }
        }
    }


    fun cancelTimer() {
        popoutTimer.cancel()
        // A cancelled Timer rejects new tasks, so a fresh one replaces it for later scheduling.
        popoutTimer = Timer()
    }
}

fun handlePopout(p: List<Popout>?) {
    thread {
        p?.let {
            PopoutHelper.handlePopout(it)
        }
    }
}

fun loginHandlePopout(p: MutableList<Popout>?): Popout? {
    // Removed before the worker starts, so the helper never schedules the popout returned to the
    // caller.
    val popout = takeBlockingPopout(p)
    thread {
        p?.let {
            PopoutHelper.handlePopout(it)
        }
    }
    return popout
}

//取出第一个 isBlock 为 1 的弹窗，并从列表中移除
private fun takeBlockingPopout(p: MutableList<Popout>?): Popout? {
    p?.let {
        for (i in it) {
            if (i.isBlock == 1) {
                it.remove(i)
                return i
            }
        }
    }
    return null
}

//每秒回调一次剩余秒数，结束后回调 cancel 并停止任务
fun Timer.countdown(time: Int, back: CallBack<Int>, cancel: CallBack<Any>) {
    // With time 3 the callbacks get 3, 2, 1, 0 one second apart, and cancel fires on the fifth
    // tick.
    var curr = time
    val task = object : TimerTask() {
        override fun run() {
            if (curr >= 0) {
                back.back(curr)
                curr--
            } else {
                cancel.back("")
                this.cancel()
            }
        }
    }
    schedule(task, 0L, 1000L)
}
