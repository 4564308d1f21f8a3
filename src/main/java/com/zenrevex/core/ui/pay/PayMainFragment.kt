package com.zenrevex.core.ui.pay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.zenrevex.core.data.beans.OrderResult
import com.zenrevex.core.data.beans.PayConfig
import com.zenrevex.core.data.beans.PayMethod
import com.zenrevex.core.data.beans.PayResult
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.exter.Order
import com.zenrevex.core.exter.OrderInfo
import com.zenrevex.core.inter.GameSDKImpl
import com.zenrevex.core.inter.Tracker
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.ui.login.adapter.MenuAdapter
import com.zenrevex.core.ui.ops.AntiAddictionHelper
import com.zenrevex.core.ui.ops.H5Fragment
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import com.zenrevex.core.utils.resString
import com.zenrevex.core.utils.setValue
import com.zenrevex.core.utils.userPrefs
import com.zenrevex.core.utils.showPayFailure
import org.jetbrains.anko.alert
import java.lang.ref.WeakReference

class PayMainFragment : BaseFragment() {
    companion object {
        /**
         * order info
         */
        const val KEY_ORDER_INFO = "order_info"

        /**
         * the pay[PayConfig] data
         */
        const val KEY_CONFIG = "pay_config"
    }

    /**
     * View references bound in onViewCreated; being lateinit, reading them before that throws.
     */
    private lateinit var iv_close: ImageView
    private lateinit var tv_pay_confirm: TextView
    private lateinit var rv_pay_methods: ListView
    private lateinit var tv_desc: TextView
    private lateinit var tv_fee: TextView

    /**
     * Comes from the arguments on a fresh start or from saved state on restore; onCreate finishes
     * the activity instead when the arguments lack it.
     */
    internal lateinit var order: Order
    /**
     * Stays null until the config callback succeeds or saved state restores it; onResume uses null
     * to decide whether to fetch.
     */
    internal var payConfig: PayConfig? = null
    /**
     * Set only by a successful order callback; the pay result path reads its orderid with !!.
     */
    internal var orderResult: OrderResult? = null
    internal var viewModel: PayViewModel? = null
    /**
     * Assigned only by the confirm click, and the order callback writes billno into it, so that
     * callback relies on confirm having run first.
     */
    private lateinit var orderInfo: OrderInfo
    /**
     * Holds the selected method's paychar; it is empty until initPayMethod runs.
     */
    internal var payMethod = ""
    private lateinit var adapter: BaseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val bundle = arguments
            // Without an order, the method returns before any listener is registered and leaves
            // order uninitialized.
            if (bundle == null || bundle[KEY_ORDER_INFO] == null) {
                toast("Failed")
                activity?.finish()
                return
            } else {
                order = bundle[KEY_ORDER_INFO] as Order
            }
        } else {
            order = savedInstanceState.getSerializable(KEY_ORDER_INFO) as Order
            payConfig = savedInstanceState.getSerializable(KEY_CONFIG) as PayConfig?
        }

        viewModel = PayViewModel.instance
        // Clears any leftover "paying" flag so onResume does not query a result for an earlier
        // session.
        userPrefs().setValue("paying", false)
        viewModel?.setLoadingListener { show ->
            if (show) {
                showLoading()
            } else {
                dismissLoading()
            }
        }
        // get PayConfig data
        viewModel?.setPayConfigResultListener { success, data ->
            if (success) {
                payConfig = data as PayConfig
                initPayMethod()
            } else {
                // A failure with null data shows nothing; otherwise Retry fetches the config again
                // and Exit goes back.
                data?.let {
                    mContext?.alert(data.toString(),getString(resString("alert_dialog_normal_title"))){
                        positiveButton(resString("yyc_retry")){
                            viewModel?.initPayConfig()
                        }
                        negativeButton(resString("yyc_exit")){
                            activity?.onBackPressed()
                        }
                    }?.show()
                }
            }
        }
        // get Order data
        viewModel?.setOrderResultListener { success, data ->
            if (success) {
                // The success data is cast to Result.Success, so any other shape throws here.
                orderResult = (data as Result.Success<OrderResult>).data
                orderResult?.run {
                    if (notice_content.urlhost == "alipay://" && notice_content.appurl.startsWith(
                            "http"
                        )
                    ) {
                        val url = notice_content.appurl
                        KLog.e(url)
                        listener?.let { navigation ->
                            val clazz = H5Fragment::class.java
                            val tag = H5Fragment::class.java.name
                            val args = Bundle().apply {
                                putString("data", url)
                                putInt("type", H5Fragment.FLAG_FULL_SCREEN)
                                putString("extra_tag", "pay")
                                // Inside apply, this is the Bundle, so this@run is needed to reach
                                // the OrderResult's orderid.
                                orderInfo.billno = this@run.orderid
                                putSerializable("extra_data", orderInfo)
                            }
                            navigation.onNavigateTo(clazz, tag, args)
                        }
                    } else {
                        listener?.let { navigation ->
                            val clazz = PayMethodFragment::class.java
                            val tag = PayMethodFragment::class.java.name
                            val args = Bundle().apply {
                                putString("urlhost", orderResult!!.notice_content.urlhost)
                                putString("appurl", orderResult!!.notice_content.appurl)
                            }
                            navigation.onNavigateTo(clazz, tag, args)
                        }
                    }
                }
            } else {
                // A failed order shows the exception message and forwards the same message to the
                // SDK listener.
                data?.let {
                    it as Result.Error
                    showPayFailure(mContext, it.exception.message)
                    GameSDKImpl.instance.payResultListener?.onPayFailure(it.exception.message)
                }
            }
        }
        // get Pay Result
        viewModel?.setPayResultListener { success, data ->
            if (success) {
                val res = data as PayResult
                // A terracestatus of 0 is treated as success and every other value as failure;
                // both paths show the hint in a dialog that finishes the activity.
                if (res.terracestatus == 0) {
                    AntiAddictionHelper.showPayResultsDialog(
                        WeakReference(mContext),
                        res.hint
                    ) {
                        mContext?.finish()
                    }
                    YLogger.i("pay success")
                    // Null goods name or amount is reported as an empty string; the currency is
                    // fixed as "CNY".
                    Tracker.instance.setPayment(
                        order.goodsName ?: "",
                        orderResult!!.orderid,
                        payMethod,
                        "CNY",
                        order.payAmount ?: "",
                        true
                    )

                    GameSDKImpl.instance.payResultListener?.onPaySuccess(
                        orderResult!!.orderid
                    )
                } else {
                    AntiAddictionHelper.showPayResultsDialog(
                        WeakReference(mContext),
                        res.hint
                    ) {
                        mContext?.finish()
                    }
                    YLogger.i("pay failed")
                    Tracker.instance.setPayment(
                        order.goodsName ?: "",
                        orderResult!!.orderid,
                        payMethod,
                        "CNY",
                        order.payAmount ?: "",
                        false
                    )
                    GameSDKImpl.instance.payResultListener?.onPayFailure(
                        "$payMethod payment failed"
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is a shared instance, so clearing its listeners stops callbacks reaching
        // this destroyed fragment.
        viewModel?.clearListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(resLayout("fragment_pay_main"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        iv_close = view.findViewById(resId("iv_close"))
        tv_pay_confirm = view.findViewById(resId("tv_pay_confirm"))
        tv_fee = view.findViewById(resId("tv_fee"))
        tv_desc = view.findViewById(resId("tv_desc"))
        rv_pay_methods = view.findViewById(resId("rv_pay_methods"))

        // Cancellation is reported to the SDK before the activity finishes.
        iv_close.setOnClickListener {
            YLogger.d("pay cancel <= close")
            forCancellation()
            activity?.finish()
        }
        tv_pay_confirm.setOnClickListener {
            // The OrderInfo is built at click time, so it carries whichever method is selected
            // then.
            orderInfo = OrderInfo.fromOrder(order, payMethod)
            viewModel?.pay(orderInfo)
        }
        // The amount fills the format string "pay_rmb_amount"; the goods name is shown unchanged.
        tv_fee.text = getString(resString("pay_rmb_amount"),order.payAmount)
        tv_desc.text = order.goodsName
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in onCreate's restore path; the config may be null.
        outState.putSerializable(KEY_CONFIG, payConfig)
        outState.putSerializable(KEY_ORDER_INFO, order)
    }

    override fun onResume() {
        super.onResume()
        // Without a config the fetch runs, and its success callback calls initPayMethod.
        if (payConfig == null) {
            viewModel?.initPayConfig()
        } else {
            initPayMethod()
            val paying = userPrefs().getBoolean("paying", false)
            // The result is requested once: the flag is cleared right after the query.
            if (paying && orderResult != null) {
                viewModel?.getPayResult(orderResult!!.orderid)
                userPrefs().setValue("paying", false)
            }
        }
    }

    internal fun initPayMethod() {
        // Both !! assume a config whose list is present; the adapter works on a mutable copy, and
        // item clicks select through upSelect.
        val list = payConfig!!.list!!.toMutableList()
        adapter = MenuAdapter(mContext!!, MenuAdapter.FLAG_PAY, list).apply {
            rv_pay_methods.adapter = this
            rv_pay_methods.setOnItemClickListener { _, _, position, _ ->
                upSelect(list[position], list)
            }
        }
        // Restores the paychar last chosen through upSelect.
        payMethod = userPrefs().getString("pay_method", "")!!
        if (payConfig == null) {
            return
        }

        // With nothing stored, the first listed method is taken; an empty list throws here.
        if (payMethod.isEmpty()) {
            payMethod = payConfig!!.list!![0].paychar
        }
        // A stored paychar that is not in the current list gives way to the first method.
        (list.firstOrNull { it.paychar == payMethod } ?: list.firstOrNull())?.let {
            upSelect(it, list)
        }
    }

    /**
     * Makes one method current: stores its paychar in the field and preferences, marks it alone as
     * selected, and refreshes the list.
     */
    private fun upSelect(
        selected: PayMethod,
        payMethods: MutableList<PayMethod>
    ) {
        payMethod = selected.paychar
        userPrefs().setValue("pay_method", payMethod)
        payMethods.forEach {
            // Equality decides the mark, so exactly the items equal to selected are set.
            it.setSelect(selected == it)
        }
        adapter.notifyDataSetChanged()
    }

    private fun toast(content: String) {
        Toast.makeText(mContext, content, Toast.LENGTH_LONG).show()
    }

    /**
     * Back reports cancellation first, then leaves the handling result to the base class.
     */
    override fun onBackPressed(): Boolean {
        forCancellation()
        return super.onBackPressed()
    }

    /**
     * Forwards a cancel to the SDK's pay result listener, if one is set.
     */
    fun forCancellation() {
        GameSDKImpl.instance.payResultListener?.onPayCancel()
    }
}
