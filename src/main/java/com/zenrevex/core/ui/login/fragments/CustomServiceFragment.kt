/*
 * Shows a customer-service panel with three rows, each shown only when its AccountDataSource value
 * (mCSQQ, mCWechat, mCSPhone) is not blank, and each wired to open an external app. onViewCreated
 * binds the views, hides every row, then reveals and wires the rows that have a value.
 * onActivityCreated then wires the close icon, which relies on ivClose having been bound earlier.
 * The first row opens a chat URI, the second copies its value and launches the app's launcher
 * screen, and the third passes its value as a key to joinQQGroup.
 */
package com.zenrevex.core.ui.login.fragments

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.zenrevex.core.data.model.datasource.AccountDataSource
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.utils.checkAppInstalled
import com.zenrevex.core.utils.copy
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout

/**
 * Package name checked with checkAppInstalled before the first row fires its chat URI.
 */
val PACKAGENAME_QQ = "com.tencent.mobileqq"

/**
 * Package name checked before the second row, and also the package of the component that row
 * launches.
 */
val PACKAGENAME_WX = "com.tencent.mm"

class CustomServiceFragment : BaseFragment() {

    /**
     * Bound in onViewCreated and read in onActivityCreated, which the fragment lifecycle runs
     * afterwards, so this lateinit is set by then.
     */
    private lateinit var ivClose: ImageView

    private lateinit var llQQ: LinearLayout

    private lateinit var llWechat: LinearLayout

    private lateinit var llGroup: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The layout is found by name through resLayout rather than by a generated id.
        return inflater.inflate(resLayout("fragment_custom_service"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivClose = view.findViewById<View>(resId("iv_close")) as ImageView
        llQQ = view.findViewById<View>(resId("ll_go_qq")) as LinearLayout
        llWechat = view.findViewById<View>(resId("ll_go_wechat")) as LinearLayout
        llGroup = view.findViewById<View>(resId("ll_go_group")) as LinearLayout
        val qq = AccountDataSource.mCSQQ
        val wechat = AccountDataSource.mCWechat
        val phone = AccountDataSource.mCSPhone

        // All rows start hidden, so a row stays gone unless its value passes the isBlank check
        // below; a whitespace-only value counts as blank.
        llQQ.visibility = View.GONE
        llWechat.visibility = View.GONE
        llGroup.visibility = View.GONE
        if (!qq.isBlank()) {
            llQQ.visibility = View.VISIBLE

            llQQ.setOnClickListener {

                // If the app is missing, a toast is shown instead; only ActivityNotFoundException
                // is caught, and it is only logged.
                if (context.checkAppInstalled(PACKAGENAME_QQ)) {
                    try {
                        // The value is inserted raw through %s, so "12345" yields uin=12345.
                        val uri = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s", qq)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        context?.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        YLogger.d(e.message)
                    }
                } else {
                    context?.let { Toast.makeText(it, "请先安装手机 QQ", Toast.LENGTH_SHORT).show() }
                }
            }
        }

        if (!wechat.isBlank()) {
            llWechat.visibility = View.VISIBLE
            llWechat.setOnClickListener {

                if (context.checkAppInstalled(PACKAGENAME_WX)) {
                    try {
                        // Nothing is launched and no toast appears when copy returns false;
                        // activity!! throws if the fragment is detached.
                        if (activity!!.copy(wechat)) {
                            Toast.makeText(activity!!, "微信号已复制", Toast.LENGTH_SHORT).show()
                            val intent = Intent(Intent.ACTION_MAIN)
                            val cmp = ComponentName(PACKAGENAME_WX, "com.tencent.mm.ui.LauncherUI")
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            // The launch runs in its own task, and the component fixes the target
                            // to LauncherUI in that package.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.component = cmp
                            context?.startActivity(intent)
                        }

                    } catch (e: ActivityNotFoundException) {
                        YLogger.d(e.message)
                    }
                } else {
                    context?.let { Toast.makeText(it, "请先安装手机 微信", Toast.LENGTH_SHORT).show() }
                }
            }
        }

        if (!phone.isBlank()) {
            llGroup.visibility = View.VISIBLE
            llGroup.setOnClickListener {
                // The phone value is used as the group key; the Boolean result is ignored because
                // joinQQGroup reports failure itself with a toast.
                joinQQGroup(phone)
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back press on the host activity closes this panel.
        ivClose.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    /****************
     *
     * 发起添加群流程。
     *
     * @param key 由用户申请加入群时，自动生成的一段字符串。
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     */
    fun joinQQGroup(key: String): Boolean {
        val intent = Intent()
        // The key is appended unescaped after the already percent-encoded query.
        intent.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")

        // Any Exception from the fragment's startActivity, not only ActivityNotFoundException,
        // becomes a toast and a false result.
        return try {
            startActivity(intent)
            true
        } catch (e: Exception) {
            // 未安装手Q或安装的版本不支持
            context?.let { Toast.makeText(it, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show() }
            false
        }

    }
}
