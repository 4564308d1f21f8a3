/*
 * Drives one screen that handles several account tasks, chosen by an integer flag in the
 * arguments: recovering a forgotten password, changing the password, real-name verification, and
 * binding or unbinding a phone number. onCreate reads the flag and the current user. onViewCreated
 * finds the views, reshapes one shared layout for the flag and registers that flag's result
 * listener. onActivityCreated then wires the buttons, which relies on those views already being
 * found. A confirm tap passes the typed fields to CheckHelper; when its login-form listener
 * reports success, the fragment shows loading and calls the matching AccountChangeViewModel
 * request, whose listener toasts, updates the view or leaves. isBindPhone and the companion's
 * isFlagResetPwdCode decide both the layout and which request is sent.
 */
package com.zenrevex.core.ui.login.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zenrevex.core.data.beans.LogInType
import com.zenrevex.core.data.beans.SMSType
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.ui.login.LoginViewModel
import com.zenrevex.core.utils.CheckHelper
import com.zenrevex.core.utils.ExtPatterns
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.resDrawable
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import com.zenrevex.core.utils.resString

/**
 * 帐号变更，处理忘记密码等
 */
class AccountChangeFragment : BaseFragment() {
    internal lateinit var accountChangeViewModel: AccountChangeViewModel
    private lateinit var checkHelper: CheckHelper

    /**
     * When false, the close icon is hidden and onBackPressed returns early without firing any
     * cancel callback.
     */
    private var closeable = true
    /**
     * One of the FLAG_ constants; it is read from the arguments once in onCreate and selects the
     * layout, the confirm action and the listener for the whole lifetime of the fragment.
     */
    private var mFlag: Int = 0

    private var isStart: Boolean = false
    /**
     * True while a phone is bound on this screen. It starts false for FLAG_BIND_PHONE and true for
     * FLAG_UN_BIND_PHONE, flips after a successful bind or unbind, and picks the SMS type and the
     * bindPhone mode.
     */
    private var isBindPhone: Boolean = false
    /**
     * This is read only inside resetPwdInit, which first runs from onViewCreated, so it must be
     * set before the view is created to affect how a FLAG_CWD screen first looks.
     */
    var isVisitor = false

    private lateinit var tvGetCode: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvTitleFwd: TextView
    private lateinit var tvAccountTitle: TextView
    private lateinit var tvNewName: TextView
    private lateinit var tvNewPwd: TextView
    private lateinit var tvRePwd: TextView
    private lateinit var tvPromptValid: TextView

    private lateinit var etPhone: EditText
    private lateinit var etNewName: EditText
    private lateinit var etNewPwd: EditText
    private lateinit var etRePwd: EditText
    internal lateinit var etSmsCode: EditText
    private lateinit var ivClose: ImageView
    private lateinit var tv_alter: TextView

    private lateinit var llSms: LinearLayout
    private lateinit var llNewAccount: LinearLayout
    /**
     * Captured once in onCreate from accountChangeViewModel.curUser, so later changes to the view
     * model's user do not show here.
     */
    private var user: User ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to the defaults, so with no bundle at all the screen opens
        // as FLAG_FWD, closeable, and not a start screen.
        mFlag = arguments?.getInt(KEY_FLAG, FLAG_FWD) ?: FLAG_FWD
        closeable = arguments?.getBoolean(KEY_CLOSEABLE, closeable)?:true
        isStart = arguments?.getBoolean(KEY_START, isStart)?:false
        // This resets the shared mode only on a fresh creation, so a restored fragment keeps its
        // SMS or password mode.
        if (savedInstanceState == null) isFlagResetPwdCode = false

        accountChangeViewModel = AccountChangeViewModel.instance()
        checkHelper = CheckHelper.instance()
        user = accountChangeViewModel.curUser
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(resLayout("fragment_account_change"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivClose = view.findViewById(resId("iv_close"))
        tvConfirm = view.findViewById(resId("tv_confirm"))
        tvGetCode = view.findViewById(resId("tv_get_code"))

        tvTitleFwd = view.findViewById(resId("tv_title_fwd"))
        tvAccountTitle=view.findViewById(resId("tv_account_title"))
        tvPromptValid = view.findViewById(resId("tv_prompt_valid"))
        tvNewName=view.findViewById(resId("tv_newname"))
        tvNewPwd=view.findViewById(resId("tv_newpwd"))
        tvRePwd=view.findViewById(resId("tv_repwd"))

        etPhone=view.findViewById(resId("et_phone"))
        etNewPwd=view.findViewById(resId("et_newpwd"))
        etRePwd=view.findViewById(resId("et_repwd"))
        etNewName=view.findViewById(resId("et_newname"))
        etSmsCode=view.findViewById(resId("et_sms_code"))

        tv_alter = view.findViewById(resId("tv_alter"))
        val llAccount: LinearLayout =view.findViewById(resId("ll_account"))
        llSms=view.findViewById(resId("ll_sms"))
        llNewAccount=view.findViewById(resId("yy_new_account"))
        val llNewPwd: LinearLayout = view.findViewById(resId("yy_new_pwd"))
        val llRePwd: LinearLayout = view.findViewById(resId("yy_re_pwd"))

        if (!closeable) {
            ivClose.visibility = View.GONE
        }

        if (isStart) {
            ivClose.setImageResource(resDrawable("ic_close_grey_900_24dp"))
        }

        // Every flag starts from the same layout and turns on only the rows it needs; any row not
        // made VISIBLE keeps whatever visibility the layout gives it.
        when (mFlag) {
            FLAG_FWD -> {
                tvTitleFwd.text = getString(resString("yyc_find_pwd"))
                llAccount.visibility = View.VISIBLE
                llSms.visibility = View.VISIBLE
                llNewPwd.visibility = View.VISIBLE
                llRePwd.visibility = View.VISIBLE

                // On success, the server message is toasted first, then after a one-second delay
                // the view model is cleaned and the screen backs out.
                accountChangeViewModel.setForgetPwdResultListener { success, data ->
                    dismissLoading()
                    mContext?.let {Toast.makeText(it, "$data", Toast.LENGTH_SHORT).show()}
                    if (success) {
                        etSmsCode.postDelayed({
                            mContext?.let {Toast.makeText(it,getString(resString("reset_changed")), Toast.LENGTH_SHORT).show()}
                            accountChangeViewModel.clean()
                            activity?.onBackPressed()
                        },1000)
                    }
                }
            }

            FLAG_CWD -> {
                KLog.e("绑定手机号了吗？："+(!user?.mobile.isNullOrBlank()))
                // The switch between old-password mode and SMS-code mode is offered only to users
                // who have a mobile number.
                if (!user?.mobile.isNullOrBlank())
                    tv_alter.visibility = View.VISIBLE
                tvTitleFwd.text = getString(resString("preferences_title_pwd_change"))

                llAccount.visibility = View.VISIBLE
                // The account row here only displays the user name or phone that resetPwdInit
                // fills in, so it is disabled but kept black to stay readable.
                etPhone.isEnabled = false
                etPhone.setTextColor(Color.BLACK)
                tvAccountTitle.text = getString(resString("yyc_title_account"))
                resetPwdInit()
                llNewPwd.visibility = View.VISIBLE
                llRePwd.visibility = View.VISIBLE

                // A successful password change logs the user out and finishes the host, because
                // the old credentials are no longer valid.
                checkHelper.setChangePwdResultListener { success, data ->
                    if (success) {
                        mContext?.let {Toast.makeText(it, getString(resString("pwd_changed")), Toast.LENGTH_SHORT).show()}
                        accountChangeViewModel.logout()
                        mContext?.finish()

                    } else {
                        mContext?.let {Toast.makeText(it, "$data", Toast.LENGTH_SHORT).show()}
                    }
                }
            }

            FLAG_VALID -> {
                tvTitleFwd.text = getString(resString("preferences_title_auth_valid"))
                tvPromptValid.visibility = View.VISIBLE
                llNewAccount.visibility = View.VISIBLE
                // Real-name verification reuses the new-name and new-password rows as name and
                // ID-card fields with their labels hidden, and switches both to plain text so the
                // ID card is not masked.
                tvNewName.visibility = View.GONE

                etNewName.hint = getString(resString("prompt_enter_name"))
                etNewName.inputType = InputType.TYPE_CLASS_TEXT
                llNewPwd.visibility = View.VISIBLE
                tvNewPwd.visibility = View.GONE
                etNewPwd.hint = getString(resString("prompt_enter_idcard"))
                etNewPwd.inputType = InputType.TYPE_CLASS_TEXT

                accountChangeViewModel.setRealNameAuthResultListener { success, data ->
                    dismissLoading()
                    if (success) {
                        // Marks the cached user as verified before notifying the login listener
                        // and closing.
                        YConfig.user?.isrealname = 1
                        LoginViewModel.loginChangeListener?.successRealNameAuth()
                        mContext?.finish()
                    } else {
                        mContext?.let {Toast.makeText(it, "$data", Toast.LENGTH_SHORT).show()}
                    }
                }
            }

            FLAG_BIND_PHONE, FLAG_UN_BIND_PHONE -> {
                if (mFlag == FLAG_BIND_PHONE) {
                    isBindPhone = false
                    tvTitleFwd.text = getString(resString("preferences_title_bind_phone"))

                } else {
                    isBindPhone = true
                    tvTitleFwd.text = getString(resString("preferences_title_unbind_phone"))

                }
                llAccount.visibility = View.VISIBLE
                val phone = user?.mobile?:""

                // Unbinding starts by showing the bound number with the SMS row hidden; binding
                // starts with the SMS row open so a code can be requested for the typed number.
                if (isBindPhone) showBoundPhone(phone) else {
                    llSms.visibility = View.VISIBLE
                }
                accountChangeViewModel.setBindPhoneResultListener { success, data ->
                    dismissLoading()
                    if (success) {
                        LoginViewModel.loginChangeListener?.successBindPhone()
                        // isBindPhone still holds the state from before the request: true means
                        // this was an unbind, which leaves the screen, while false means a new
                        // bind, which switches the view to show the bound number.
                        if (isBindPhone) {
                            isBindPhone = false
                            mContext?.let {Toast.makeText(it, "解绑成功", Toast.LENGTH_SHORT).show()}
                            activity?.onBackPressed()
                        } else {
                            isBindPhone = true
                            showBoundPhone(etPhone.text.toString().trim())
                            mContext?.let {Toast.makeText(it, "绑定成功", Toast.LENGTH_SHORT).show()}
                            KLog.e("登录成功")
                        }
                    } else {
                        mContext?.let {Toast.makeText(it, "$data", Toast.LENGTH_SHORT).show()}
                    }
                }
            }
        }

        // Toggles between old-password mode and SMS-code mode, then rebuilds the form. Entering
        // SMS mode needs a non-blank mobile number; returning to password mode is always allowed.
        tv_alter.setOnClickListener {
            if (!isFlagResetPwdCode){
                if (isFlagResetPwdCode==false&&!user?.mobile.isNullOrBlank()) {
                    isFlagResetPwdCode = !isFlagResetPwdCode
                    resetPwdInit()
                }else{
                    activity?.let { Toast.makeText(it,"您还没有绑定手机号", Toast.LENGTH_SHORT).show() }
                }
            }else{
                isFlagResetPwdCode = !isFlagResetPwdCode
                resetPwdInit()
            }
        }

    }

    /**
     * Lays out the FLAG_CWD form for the current mode. In SMS mode the account row shows the phone
     * and the name row shows the user name read-only. In password mode the account row shows the
     * user name and the name row becomes the old-password field, or, for a visitor, the name row
     * is hidden and the account row becomes editable.
     */
    fun resetPwdInit(){
        llNewAccount.visibility = View.VISIBLE
        if (isFlagResetPwdCode){
            tvAccountTitle.text = getString(resString("yyc_title_phone_bind"))
            llSms.visibility = View.VISIBLE
            tv_alter.text = getString(resString("yyc_reset_pwd_"))
            tvNewName.text = getString(resString("yyc_title_account"))
            etPhone.setText(user?.mobile)
            etNewName.setText(user?.userName)
            etNewName.isEnabled = false
            etNewName.inputType = InputType.TYPE_CLASS_TEXT
        }else{
            tvAccountTitle.text = getString(resString("yyc_title_account"))

            llSms.visibility = View.GONE
            tv_alter.text = getString(resString("yyc_reset_pwd_code"))

            user?.let { etPhone.setText(it.userName) }
            if (!isVisitor) {
                tvNewName.text = getString(resString("title_old_password"))
                etNewName.text.clear()
                etNewName.isEnabled = true
                etNewName.hint = getString(resString("prompt_old_password"))
            } else {
                etPhone.isEnabled = true
                etPhone.inputType = InputType.TYPE_CLASS_TEXT
                llNewAccount.visibility = View.GONE
            }


            etNewPwd.hint = getString(resString("prompt_new_password"))
            etRePwd.hint = getString(resString("prompt_new_password_again"))
        }
    }

    override fun onBackPressed(): Boolean {
        // Returning true before notifyCancel means a non-closeable screen reports no cancel.
        if (!closeable) return true
        notifyCancel()
        return super.onBackPressed()
    }


    // 绑定成功，校验绑定手机号

    private fun showBoundPhone(phone: String) {
        llSms.visibility = View.GONE
        ivClose.visibility = View.VISIBLE

        tvAccountTitle.text = getString(resString("yyc_title_phone_bind"))

        tvConfirm.text = getString(resString("yyc_unbind_phone"))

        etPhone.isEnabled = false
        etPhone.setText(phone)
    }

    // 解绑校验
    private fun showUnboundPhone() {
        llSms.visibility = View.VISIBLE
        tvTitleFwd.text= getString(resString("preferences_title_unbind_phone"))

        tvConfirm.text = getString(resString("yyc_confirm"))
    }

    /**
     * Cancel callbacks fire only for real-name auth and for a bind not yet done, never for
     * unbinding or password flows.
     */
    fun notifyCancel() {
        if (mFlag == FLAG_VALID) {
            LoginViewModel.loginChangeListener?.cancelRealNameAuth()
        } else if (mFlag == FLAG_BIND_PHONE && !isBindPhone){
            LoginViewModel.loginChangeListener?.cancelBindPhone()
        }
    }

    /**
     * The click and result listeners are set here, after onViewCreated has found the lateinit
     * views they use.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //close
        ivClose.setOnClickListener { activity?.onBackPressed() }

        //confirm
        tvConfirm.setOnClickListener {
            // The name and new-password fields are read here because several flags reuse them: as
            // old password, as real name, or as ID card.
            val newName = etNewName.text.toString().trim()
            val newPwd = etNewPwd.text.toString().trim()

            when (mFlag) {
                FLAG_FWD -> {
                    val phone = etPhone.text.toString().trim()
                    val sms = etSmsCode.text.toString().trim()
                    val rePwd = etRePwd.text.toString().trim()
                    checkHelper.forgetPsw(phone, sms, newPwd,rePwd)
                }
                FLAG_CWD -> {
                    val reNewPwd = etRePwd.text.toString().trim()
                    if (!isFlagResetPwdCode) {
                        // In password mode the name field has been relabelled as the old password
                        // by resetPwdInit.
                        val oldPwd = newName

                        if (isVisitor) {
                            val phone = etPhone.text.toString()
                            // A visitor has no old password, so the account name typed into the
                            // editable account row goes along with the new password.
                            checkHelper.changeVisitor(newPwd,newPwd, reNewPwd,phone )
                        }else {
                            checkHelper.changePwd(oldPwd, newPwd, reNewPwd)
                        }
                    }else{
                        val sms = etSmsCode.text.toString().trim()
                        checkHelper.changePwdWithSms(newPwd,reNewPwd,sms)
                    }
                }

                FLAG_VALID -> checkHelper.authDataChanged(newName, newPwd)

                FLAG_BIND_PHONE, FLAG_UN_BIND_PHONE -> {

                    // Whether the SMS row is visible tells the two unbind steps apart: with it
                    // hidden, the first tap only reveals it through showUnboundPhone, and with it
                    // shown, the tap checks the phone and code.
                    if (llSms.visibility == View.VISIBLE) {
                        val phone = etPhone.text.toString().trim()
                        val sms = etSmsCode.text.toString().trim()
                        checkHelper.loginDataChanged(phone, sms, LogInType.LOGIN_SMS)
                    } else {
                        showUnboundPhone()
                    }
                }
            }

        }

        // The fragment starts a network request only after CheckHelper reports the form as valid.
        // The fields are read again at that moment, so edits made between the tap and the callback
        // are included.
        checkHelper.setLoginFormResultListener { success, data ->
            if (success) {
                showLoading()
                when (mFlag) {
                    FLAG_FWD -> {
                        val phone = etPhone.text.toString().trim()
                        val sms = etSmsCode.text.toString().trim()
                        val fwdPwd = etNewPwd.text.toString().trim()

                        accountChangeViewModel.forgetPwd(phone, sms, fwdPwd)
                    }
                    FLAG_VALID -> {
                        val name = etNewName.text.toString().trim()
                        val pwd = etNewPwd.text.toString().trim()
                        accountChangeViewModel.realNameAuth(name, pwd)
                    }

                    FLAG_BIND_PHONE, FLAG_UN_BIND_PHONE -> {
                        val phone = etPhone.text.toString().trim()
                        val sms = etSmsCode.text.toString().trim()

                        accountChangeViewModel.bindPhone(phone, sms,isBindPhone)
                    }
                }

            } else if (data!=null) {
                // A failure payload that is an Int is treated as a string resource id; any other
                // non-null value is shown as text.
                mContext?.let {Toast.makeText(it,if (data is Int) getString(data) else data.toString(), Toast.LENGTH_SHORT).show()}
            }else{
                mContext?.let {Toast.makeText(it, "输入有误", Toast.LENGTH_SHORT).show()}
            }
        }
        tvGetCode.setOnClickListener {
            // SMS type: 13 bind, 14 unbind (also after a bind on this screen), 15 otherwise
            val type: Int = if (mFlag == FLAG_BIND_PHONE && !isBindPhone) {
                SMSType.BIND_PHONE
            } else if (mFlag == FLAG_UN_BIND_PHONE || mFlag == FLAG_BIND_PHONE) {
                SMSType.UN_BIND_PHONE
            } else 15

            // A code is requested only if the trimmed input matches ExtPatterns.PHONE; otherwise
            // the user sees a toast.
            if (ExtPatterns.PHONE.matcher(etPhone.text.toString().trim()).matches())
                accountChangeViewModel.sendSMS(etPhone.text.toString().trim(),type)
            else
                context?.let { Toast.makeText(it, "请输入正确的手机号", Toast.LENGTH_SHORT).show() }
        }

        // Only the message is shown; the success flag is ignored, so both results just produce a
        // toast when data is non-null.
        accountChangeViewModel.setSmsResultListener { _, data ->
            data?.let { mContext?.let {context -> Toast.makeText(context, "$data", Toast.LENGTH_SHORT).show()} }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The listeners hold lambdas that use this fragment's views and host, so they are dropped
        // here to keep callbacks from reaching a destroyed fragment.
        accountChangeViewModel.clearListeners()
        checkHelper.clearListeners()
    }

    companion object {
        /**
         * These are the argument keys read in onCreate.
         */
        const val KEY_FLAG = "type"
        const val KEY_START = "start"
        const val KEY_CLOSEABLE = "closeable"

        /**
         * These are the values for KEY_FLAG. FLAG_BIND_PHONE and FLAG_UN_BIND_PHONE share one
         * branch in every when and differ only in the starting isBindPhone.
         */
        const val FLAG_FWD = 0x00
        const val FLAG_CWD = 0x01
        const val FLAG_VALID = 0x02
        const val FLAG_BIND_PHONE = 0x04
        const val FLAG_UN_BIND_PHONE = 0x05

        /**
         * Kept in the companion object, so the value is shared by every instance and outlives this
         * fragment. onCreate resets it for a new screen, so a FLAG_CWD screen opens in password
         * mode; a recreated one keeps the mode it had.
         */
        var isFlagResetPwdCode = false
    }


}
