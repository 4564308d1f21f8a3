/*
 * Shows a payment screen that hands a payment URL to an external app and lets the user retry or
 * confirm. onCreate reads the URL and host from the arguments and picks the display name from the
 * host, or finishes the activity if the URL is missing. onViewCreated binds the views, fills in
 * the hint texts, starts a six-second countdown in the title and launches the payment intent at
 * once. The app button launches the intent again, and the "paying" preference records whether the
 * last launch went through.
 */
package com.zenrevex.core.ui.pay

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import com.zenrevex.core.utils.setValue
import com.zenrevex.core.utils.userPrefs

class PayMethodFragment: BaseFragment() {
    lateinit var tv_pay_title: TextView
    /**
     * Set in onCreate from the host argument and read by the hint, button and title texts.
     */
    lateinit var payName: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iv_close = view.findViewById(resId("iv_back"))
        tv_pay_title = view.findViewById(resId("tv_pay_title"))
        tv_pay_hint = view.findViewById(resId("tv_pay_hint"))
        tv_pay_app = view.findViewById(resId("tv_pay_app"))
        tv_pay_complete = view.findViewById(resId("tv_pay_complete"))
        iv_close.setOnClickListener {
            YLogger.d("用户取消支付")
            activity?.onBackPressed()
        }
        tv_pay_hint.text = "1.如果未安装${payName}APP，请先下载${payName}APP 并完成安装，再点击「使用${payName}APP付款」；\n2.如果你已完成付款，请点击「已完成付款」；"
        tv_pay_app.text = "使用${payName}APP付款"
        tv_pay_app.setOnClickListener {
            pay()
        }
        tv_pay_complete.setOnClickListener {
            activity?.onBackPressed()
        }
        upTitle()
        pay()
    }

    private fun upTitle() {
        val len: Int = 6
        // Runs for 6 × 1000 = 6000 ms with a tick each second; the title shows whole seconds left,
        // so 4,600 ms remaining reads as 4s.
        countDownTimer = object : CountDownTimer(len * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_pay_title.text = "正在尝试打开${payName}客户端 ${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                activity?.runOnUiThread{
                    tv_pay_title.text = ""
                    tv_pay_title.visibility = View.GONE
                }
            }
        }.start()
    }

    private fun pay() {
        try {
            // ACTION_VIEW lets whichever app handles the URL's scheme take it, and NEW_TASK starts
            // that app in its own task.
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            // Set only after startActivity returns without throwing, so it marks a launch handed
            // off, not a finished payment.
            userPrefs().setValue("paying", true)
        } catch (e: Exception) {
            // If no app can handle the URL, startActivity throws; the log, the toast and the reset
            // of the flag happen only when the exception carries a message.
            e.message?.let {
                KLog.e(it)
                activity?.let { act ->
                    Toast.makeText(act, it, Toast.LENGTH_SHORT).show()
                }
                userPrefs().setValue("paying", false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The URL key alone decides whether the arguments are usable.
            if (it.get(KEY_PAY_URL) != null) {
                host = it.get(KEY_PAY_HOST) as String
                url = it.get(KEY_PAY_URL) as String
                // Any host other than this exact string gets the second name.
                payName = if (host== "weixin://wap/pay") "微信" else "支付宝"
            } else {
                mContext?.let { ctt ->
                    Toast.makeText(ctt, "获取支付信息失败", Toast.LENGTH_SHORT).show()
                }
                activity?.finish()
            }
        } ?: run {
            mContext?.let { ctt ->
                Toast.makeText(ctt, "获取支付信息失败", Toast.LENGTH_SHORT).show()
            }
            activity?.finish()
        }
    }

    companion object {
        const val KEY_PAY_URL = "appurl"
        const val KEY_PAY_HOST = "urlhost"
    }

    private lateinit var iv_close: ImageView
    private var orderid: String? =null
    private lateinit var url: String
    private lateinit var host: String
    private lateinit var tv_pay_hint: TextView
    private lateinit var tv_pay_app: TextView
    private lateinit var tv_pay_complete: TextView
    var countDownTimer: CountDownTimer? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(resLayout("fragment_pay_methods"), container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from writing to the title after the fragment is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
    }

}
