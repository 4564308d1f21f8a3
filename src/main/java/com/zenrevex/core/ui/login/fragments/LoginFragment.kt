/*
 * Runs the SDK's login dialog, which handles account and password login, SMS-code login, phone
 * registration and generated-account quick registration. onCreate reads the saved user and
 * password, onViewCreated binds the views, and onActivityCreated calls initView, which wires the
 * click handlers and registers result listeners on the shared LoginViewModel and CheckHelper. A
 * tap on login goes to CheckHelper for validation, then to LoginViewModel.login, and the outcome
 * comes back through the login result listener to onLoginSuccess or showLoginFailed. curType holds
 * the current mode: onLoginTypeChange rewrites the form for it, and every handler branches on it.
 * The listeners are cleared in onDestroy.
 */
package com.zenrevex.core.ui.login.fragments

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.zenrevex.core.data.beans.GenerateAccountsBean
import com.zenrevex.core.data.beans.LogInType
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.data.beans.SMSType
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.exter.LoginChangeListener
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.exter.YYSDK
import com.zenrevex.core.inter.GameSDKImpl
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.inter.YCrashReport
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.service.GameOpsService
import com.zenrevex.core.ui.ToastHelper
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.ui.dialog.PopoutHelper
import com.zenrevex.core.ui.login.DialogActivity
import com.zenrevex.core.ui.login.DialogBuilder
import com.zenrevex.core.ui.login.LoginViewModel
import com.zenrevex.core.ui.login.adapter.AccountAdapter
import com.zenrevex.core.ui.ops.AntiAddictionHelper
import com.zenrevex.core.utils.CheckHelper
import com.zenrevex.core.utils.ExtPatterns
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.dip2px
import com.zenrevex.core.utils.hideKeyboard
import com.zenrevex.core.utils.linkify
import com.zenrevex.core.utils.normalPrefs
import com.zenrevex.core.utils.resAnim
import com.zenrevex.core.utils.resColor
import com.zenrevex.core.utils.resDrawable
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import com.zenrevex.core.utils.resString
import com.zenrevex.core.utils.saveImage
import com.zenrevex.core.utils.setValue
import com.zenrevex.core.utils.takescreenshot
import com.zenrevex.core.utils.userPrefs

import java.lang.ref.WeakReference

import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

/**
 * 登录页面
 */
class LoginFragment : BaseFragment() {

    /**
     * Taken from the shared LoginViewModel.instance() in onCreate. The callbacks set on it in
     * initView are what carry login, SMS and account-generation results back to this fragment.
     */
    internal lateinit var loginViewModel: LoginViewModel
    /**
     * Validates the form. Its verdict comes back asynchronously through
     * setLoginFormResultListener, not as a return value.
     */
    private lateinit var checkHelper: CheckHelper
    internal var accountAdapter: AccountAdapter? = null

    internal lateinit var etUserName: AutoCompleteTextView
    internal lateinit var etPwd: EditText

    internal lateinit var csl_login_root: ViewGroup
    internal lateinit var fl_bg: ViewGroup
    private lateinit var tv_register: TextView
    private lateinit var tv_visit: TextView
    private lateinit var tv_account: TextView
    private lateinit var tv_user_protocol: TextView
    private lateinit var tv_password_help: TextView
    private lateinit var tv_title_login: TextView
    private lateinit var iv_close: ImageView
    private lateinit var iv_agreement_check: ImageView
    internal lateinit var iv_account_more: ImageView
    internal lateinit var iv_ss: ImageView

    private lateinit var login: TextView
    private lateinit var line_with_sms: View
    private lateinit var llIdCard: LinearLayout
    private lateinit var llRealName: LinearLayout
    private lateinit var etRealName: EditText
    private lateinit var etIdCard: EditText
    private lateinit var tvTitlePwd: TextView

    /**
     * Holds one of the LogInType constants. Every click handler and result callback reads it, and
     * onLoginTypeChange is the method that changes it.
     */
    internal var curType = LogInType.LOGIN_NORMAL
    /**
     * Starts as true, so registration works unless the user unticks the agreement box. Only the
     * register modes check it.
     */
    private var protocolAgreed = true
    /**
     * When this is true on first launch and visitor logon is enabled, initView logs in as a
     * visitor without showing the form.
     */
    private var quickLoginWithVisit: Boolean? = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(resLayout("fragment_login"), container, false)
    }

    /**
     * Runs before the views exist, so name and password are ready when initView decides whether to
     * auto-login.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginViewModel = LoginViewModel.instance()
        checkHelper = CheckHelper.instance()
        // Empty when no user was saved. The login failure path writes "" back to this key, so the
        // next launch shows the form instead of retrying.
        name = userPrefs().getString("current_user", "") ?: ""
        password = userPrefs().getString("current_user_password", "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        etUserName = view.findViewById(resId("username")) as AutoCompleteTextView
        etPwd = view.findViewById(resId("sms_code")) as EditText
        csl_login_root = view.findViewById(resId("csl_login_root")) as ViewGroup
        fl_bg = view.findViewById(resId("fl_bg")) as ViewGroup
        tv_register = view.findViewById(resId("tv_register")) as TextView
        tv_visit = view.findViewById(resId("tv_visit")) as TextView
        tv_account = view.findViewById(resId("tv_account")) as TextView
        tv_user_protocol = view.findViewById(resId("tv_user_protocol")) as TextView
        tv_password_help = view.findViewById(resId("tv_password_help")) as TextView
        tv_title_login = view.findViewById(resId("tv_title_login")) as TextView
        iv_close = view.findViewById(resId("iv_close")) as ImageView
        iv_agreement_check = view.findViewById(resId("iv_agreement_check")) as ImageView
        iv_account_more = view.findViewById(resId("iv_account_more")) as ImageView
        iv_ss = view.findViewById(resId("iv_ss")) as ImageView
        login = view.findViewById(resId("login")) as TextView
        line_with_sms = view.findViewById(resId("line_with_sms"))
        llIdCard = view.findViewById(resId("ll_idcard")) as LinearLayout
        llRealName = view.findViewById(resId("ll_real_name")) as LinearLayout
        etRealName = view.findViewById(resId("et_real_name")) as EditText
        etIdCard = view.findViewById(resId("et_idcard")) as EditText
        tvTitlePwd = view.findViewById(resId("tv_title_pwd")) as TextView
        // The negative offset moves the saved-account dropdown 50dp to the left of the username
        // field.
        etUserName.dropDownHorizontalOffset = -dip2px(view.context, 50f)
        view.findViewById<Button>(resId("iv_sdk")).setOnClickListener(SetFileClickListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a context none of the view setup runs, and the form stays in its inflated state.
        if (mContext == null) return
        initView()
    }

    private var name: String = ""
    private var password: String = ""

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun initView() {
        // 初始态点隐藏
        csl_login_root?.let {
            // Hidden by default. Each branch below decides whether to reveal it now, or only after
            // an auto-login attempt fails.
            csl_login_root.visibility = View.GONE
            if (name.isNotEmpty()) etUserName.setText(name)
            // 快速注册
            tv_register.setOnClickListener {
                // Cycles the mode: account login goes to SMS login, generated-account registration
                // goes to SMS registration, and either SMS mode goes to generated-account
                // registration.
                when (curType) {
                    LogInType.LOGIN_NORMAL -> onLoginTypeChange(LogInType.LOGIN_SMS)
                    LogInType.REGISTER_NORMAL -> onLoginTypeChange(LogInType.REGISTER_SMS)
                    else -> onLoginTypeChange(LogInType.REGISTER_NORMAL)
                }
            }
            // 关闭登录框
            iv_close.setOnClickListener {
                // In account-login mode the close button cancels the whole login for the host
                // game. In the other modes it acts as back.
                if (curType == LogInType.LOGIN_NORMAL) GameSDKImpl.instance.loginCallback?.onLoginCancel()
                else activity?.onBackPressed()
            }
            tv_visit.setOnClickListener {
                // Switches between the login and register sides. The VISITOR mode has no branch
                // here, so a tap in that mode does nothing.
                when (curType) {
                    LogInType.REGISTER_SMS, LogInType.REGISTER_NORMAL -> onLoginTypeChange(
                        LogInType.LOGIN_NORMAL
                    )
                    LogInType.LOGIN_NORMAL, LogInType.LOGIN_SMS
                    -> {
                        onLoginTypeChange(LogInType.REGISTER_NORMAL)
                    }
                }
            }

            iv_agreement_check.setOnClickListener {
                // Only flips the flag and the icon. The check against it happens in the form
                // result listener, after validation succeeds.
                protocolAgreed = protocolAgreed.not()
                iv_agreement_check.setImageResource(resDrawable(if (protocolAgreed) "ic_action_checked" else "ic_action_uncheck"))
            }
            iv_agreement_check.setImageResource(resDrawable(if (protocolAgreed) "ic_action_checked" else "ic_action_uncheck"))
            // The agreement URL is read once here. If it is empty or missing, tapping the link
            // does nothing.
            val agree = normalPrefs().getString("agreeurl", "")
            tv_user_protocol.linkify("用户协议", mContext, object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (!agree.isNullOrEmpty()) toH5(agree)
                }
            })
            tv_password_help.setOnClickListener {
                // This link has two jobs: in account-login mode it opens the password recovery
                // screen, and in either SMS mode it requests a code.
                if (curType == LogInType.LOGIN_NORMAL) {
                    listener?.onNavigateTo(
                        AccountChangeFragment::class.java, AccountChangeFragment::class.java.name,
                        Bundle().apply { putInt("type", AccountChangeFragment.FLAG_FWD); }
                    )
                } else if (curType == LogInType.REGISTER_SMS || curType == LogInType.LOGIN_SMS) {
                    // The SMS is sent only when the text matches the PHONE pattern. The code type
                    // follows curType: LOGIN for SMS login, REGISTER for SMS registration.
                    if (ExtPatterns.PHONE.matcher(etUserName.text.toString()).matches())
                        loginViewModel.sendSMS(etUserName.text.toString(), if (curType == LogInType.LOGIN_SMS) SMSType.LOGIN else SMSType.REGISTER)
                    else mContext?.toast(getString(resString("prompt_phone")))
                }
            }

            // Falls back to a plain 4 pixels if there is no context to convert dp.
            etUserName.dropDownVerticalOffset = mContext?.dip(4) ?: 4
            etUserName.setDropDownBackgroundDrawable(resources.getDrawable(resDrawable("shape_radius_bg_white")))
            // 初始化用户数据
            mContext?.let {
                doAsync(LoadSavedUsersTask(this@LoginFragment))
                // Shows any result from sendSMS as a toast. Nothing else is done with it here.
                loginViewModel.setSmsResultListener { _, data ->
                    if (data != null) mContext?.toast(data.toString())
                }
                login.setOnClickListener {
                    // Registration with a required ID card also sends the real name and ID number
                    // for validation. All other cases check only the account and the password or
                    // code.
                    if (YConfig.getRequiredIdCard() && (curType == LogInType.REGISTER_NORMAL || curType == LogInType.REGISTER_SMS)) {
                        checkHelper.loginDataChangedForReview(
                                etUserName.text.toString(),
                                etPwd.text.toString(),
                                etRealName.text.toString(),
                                etIdCard.text.toString(), curType
                        )
                    } else {
                        checkHelper.loginDataChanged(etUserName.text.toString(), etPwd.text.toString(), curType)
                    }
                }
                // Receives CheckHelper's verdict. On success it checks the agreement flag for
                // register modes, shows the loading state and calls login. On failure it toasts
                // the reason.
                checkHelper.setLoginFormResultListener { isValidate, data ->
                    if (isValidate) {
                        if (protocolAgreed.not()) {
                            if (curType == LogInType.REGISTER_NORMAL || curType == LogInType.REGISTER_SMS) {
                                activity?.toast(getString(resString("action_agree_protocol")))
                                return@setLoginFormResultListener
                            }
                        }
                        showLoading()
                        // Mirrors the branch in the login click handler, so the same four fields
                        // that were validated are the ones submitted, with name and ID trimmed.
                        if (YConfig.getRequiredIdCard() && (curType == LogInType.REGISTER_SMS || curType == LogInType.REGISTER_NORMAL)) {
                            loginViewModel.login(
                                    etUserName.text.toString(), etPwd.text.toString(), curType,
                                    etRealName.text.toString().trim(), etIdCard.text.toString().trim()
                            )
                        } else {
                            loginViewModel.login(etUserName.text.toString(), etPwd.text.toString(), curType)
                        }
                    } else if (data != null) {
                        // data may be a string resource id (an Int) or some other message, and it
                        // is shown accordingly. When there is no data at all, a generic prompt is
                        // shown.
                        mContext?.toast(if (data is Int) getString(data) else data.toString())
                    } else mContext?.toast("请输入合法的账号和密码")
                }
                // Answers generateAccounts from the REGISTER_NORMAL mode. It fills in the
                // generated name and password and reveals the password so the user can see it
                // before registering.
                loginViewModel.setGenerateAccountsListener { success, data ->
                    dismissLoading()
                    if (data != null) {
                        if (!success) {
                            (data as Result.Error).exception.message?.run { mContext?.toast(this) }
                        } else {
                            data as GenerateAccountsBean
                            etUserName.setText(data.uname)
                            etPwd.setText(data.password ?: "")
                            etPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                        }
                    }
                }
                // Single sink for every login call in this file. On failure it reveals the form
                // and clears the saved user. On success it goes to onLoginSuccess, except in
                // VISITOR mode, where the returned credentials are put into the form and the mode
                // becomes account login.
                loginViewModel.setLoginResultListener { success, data ->
                    dismissLoading()
                    if (data != null) {
                        if (!success) {
                            csl_login_root.visibility = View.VISIBLE
                            (data as Result.Error).also {
                                userPrefs().setValue("current_user", "")
                                showLoginFailed(it)
                            }
                        } else {
                            if (curType == LogInType.VISITOR) {
                                data as User
                                etUserName.setText(data.userName)
                                etPwd.setText(data.password ?: "")
                                curType = LogInType.LOGIN_NORMAL
                            } else
                                onLoginSuccess(data as User)
                        }
                    }
                }
            }
            val firstEnter = normalPrefs().getBoolean("first_enter", true)
            // 读取缓存等待自动登登录在展示，所以先不展示
            when {
                firstEnter -> {
                    YLogger.d("firstEnter")
                    if (quickLoginWithVisit == true) {
                        if (YConfig.isVisitorLogon()) {
                            YLogger.d("autoLoginWithVisit")
                            showLoading(resString("yyc_logining"))
                            loginViewModel.login("", "", LogInType.VISITOR)
                        }
                    } else
                        csl_login_root.visibility = View.VISIBLE
                    normalPrefs().setValue("first_enter", false)
                }
                // Auto-login for a saved user. The loading state hides the still-invisible form
                // while the latest stored user is pulled.
                name.isNotEmpty() -> {
                    showLoading(resString("yyc_logining"))
                    loginViewModel.setCurrentUserStatusListener({ user ->
                        if (user != null && user.password.isNullOrEmpty().not()) {
                            loginViewModel.login(user.userName, user.password ?: "", LogInType.LOGIN_NORMAL)
                        } else {
                            if (password.isNotEmpty()) loginViewModel.login(name, password, LogInType.LOGIN_NORMAL)
                            else {
                                csl_login_root.visibility = View.VISIBLE
                                dismissLoading()
                            }
                        }
                    })
                    loginViewModel.pullLatestUser()
                }
                else -> csl_login_root.visibility = View.VISIBLE
            }
            // Stored on LoginViewModel rather than on this instance, to receive the outcome of the
            // real-name and phone-binding steps after login.
            LoginViewModel.loginChangeListener = object : LoginChangeListener {
                override fun successRealNameAuth() {
                    // An addicted user after real-name auth goes through YYSDK.login again with
                    // the current activity. Everyone else moves on to the phone-binding check.
                    if (isaddict()) {
                        YYSDK.login(YYSApplication.getCurrentActivity()!!)
                    } else
                        GameOpsService.startPhoneAuthCheckService(mContext)
                }

                override fun noRealNameAuth() {
                    GameOpsService.startPhoneAuthCheckService(mContext)
                }

                override fun cancelRealNameAuth() {
                    GameOpsService.startPhoneAuthCheckService(mContext)
                }

                override fun successBindPhone() {
                    // Every phone-binding outcome (bound, skipped or cancelled) ends the flow by
                    // reporting success to the game.
                    notifyLoginSuccess()
                }

                override fun noBindPhone() {
                    notifyLoginSuccess()
                }

                override fun cancelBindPhone() {
                    notifyLoginSuccess()
                }
            }
            // Applies the initial mode's layout. onLoginTypeChange clears both input fields as
            // part of this.
            onLoginTypeChange(curType)
        }
    }

    /**
     * Created once, on first use, and handed to the login-success toast: it logs out and closes
     * the host activity.
     */
    val toLogout: Runnable by lazy {
        Runnable {
            loginViewModel.logout()
            activity?.finish()
        }
    }

    private fun notifyLoginSuccess() {
        // Cleared before the callback so the listener fires the success report at most once per
        // registration.
        LoginViewModel.loginChangeListener = null
        // Does nothing when YConfig.user is null. Otherwise it passes uid, login time as a string,
        // game token and session id to the game's callback.
        YConfig.user?.run {
            GameSDKImpl.instance.loginCallback?.onLoginSuccess(uid, login_time.toString(), gametoken, sessid)
        }
    }

    private fun isaddict(): Boolean {
        // True only when the flag is exactly 1. A missing user counts as not addicted.
        return YConfig.user?.isaddict == 1
    }

    /**
     * Set only by the REGISTER_NORMAL mode and reset on every mode change. onLoginSuccess uses it
     * to decide whether to save a screenshot of the credentials.
     */
    internal var isVisitor: Boolean = false

    private fun onLoginSuccess(user: User) {
        // After a silent auto-login the form was never shown, so there is nothing to capture and
        // the method goes straight to the post-login steps.
        if (!csl_login_root.isShown) {
            updateUiWithUser(user)
            return
        }
        etUserName.setText(user.userName)
        etPwd.setText(user.password)
        // After registration, in either register mode or as a generated account, the filled-in
        // form is captured so the user keeps a copy of the new credentials.
        if (curType == LogInType.REGISTER_NORMAL || curType == LogInType.REGISTER_SMS || isVisitor) {
            etPwd.transformationMethod = null // 快速登录和游客，展示密码
            val fullScreenShot = takescreenshot(csl_login_root)
            // Masking comes back right after the capture, so the plain-text password is visible
            // only for the screenshot.
            etPwd.transformationMethod = PasswordTransformationMethod()
            fullScreenShot?.run {
                // The image file is named after the user name. The save path is shown only in
                // debug builds.
                val savePath = saveImage(mContext, this, user.userName)
                if (YConfig.isDebug()) {
                    YLogger.d("账号信息已保存至 $savePath")
                    context?.toast("账号信息已保存至 $savePath")
                }
                fl_bg.visibility = View.VISIBLE
                iv_ss.visibility = View.VISIBLE
                iv_ss.setImageBitmap(fullScreenShot)
                val anim = AnimationUtils.loadAnimation(mContext, resAnim("scale_center"))
                anim.fillAfter = true
                iv_ss.startAnimation(anim)
                // The listener gets the user so it can finish the login once the scale animation
                // ends.
                anim.setAnimationListener(LoginSuccessAnimationListener(this@LoginFragment, user))
            } ?: kotlin.run { updateUiWithUser(user) }
        } else {
            updateUiWithUser(user)
        }
    }

    /**
     * type is one of the LogInType constants. The method sets curType, clears both fields, then
     * shows, hides and relabels the controls for that mode. Registration with a required ID card
     * also shows the real-name and ID rows.
     */
    internal fun onLoginTypeChange(type: Int) {
        activity?.let { hideKeyboard(it) }
        curType = type
        // Reset here so only the REGISTER_NORMAL branch below can turn it back on.
        isVisitor = false
        etPwd.setText("")
        etUserName.setText("")
        // Made visible for every mode first. The account-login branch then hides it again, so only
        // the other modes show it.
        iv_close.visibility = View.VISIBLE
        when (type) {
            // 账号登录
            LogInType.LOGIN_NORMAL -> {
                tv_account.text = getString(resString("fl_account"))
                tvTitlePwd.text = getString(resString("yyc_title_pwd"))
                etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                etUserName.setHint(resString("prompt_account"))
                etPwd.setHint(resString("prompt_password"))
                etUserName.inputType = InputType.TYPE_CLASS_TEXT

                tv_password_help.visibility = View.VISIBLE
                line_with_sms.visibility = View.VISIBLE
                tv_password_help.isClickable = true
                tv_password_help.text = getString(resString("yyc_action_forget"))
                tv_password_help.setTextColor(resources.getColor(android.R.color.black))
                tv_register.visibility = View.VISIBLE
                tv_register.setText(resString("action_login_sms"))
                // The more-accounts arrow shows only when the adapter holds saved accounts. A null
                // adapter counts as empty.
                if (accountAdapter?.data.isNullOrEmpty())
                    iv_account_more.visibility = View.GONE
                else iv_account_more.visibility = View.VISIBLE
                iv_close.visibility = View.GONE
                tv_title_login.text = getString(resString("yyc_title_login"))
                tv_user_protocol.visibility = View.GONE
                tv_visit.setText(resString("action_quick_register"))
                login.setText(resString("yyc_action_sign_in"))
                iv_agreement_check.visibility = View.GONE

                llIdCard.visibility = View.GONE
                llRealName.visibility = View.GONE
            }
            // 快速登录
            LogInType.REGISTER_SMS, LogInType.LOGIN_SMS -> {
                tv_account.text = getString(resString("fl_phone"))
                tvTitlePwd.text = getString(resString("yyc_title_sms"))
                etUserName.setHint(resString("prompt_phone_login"))
                etUserName.inputType = InputType.TYPE_CLASS_NUMBER
                // A null transformation leaves the SMS code visible as it is typed.
                etPwd.transformationMethod = null
                etPwd.setHint(resString("prompt_sms_code"))
                etPwd.inputType = InputType.TYPE_CLASS_NUMBER
                tv_password_help.visibility = View.VISIBLE
                tv_password_help.text = getString(resString("action_ask_sms"))
                tv_password_help.setTextColor(resources.getColor(resColor("red")))
                tv_register.setText(resString("action_quick_register"))

                line_with_sms.visibility = View.GONE
                iv_account_more.visibility = View.GONE
                iv_close.setImageResource(resDrawable("ic_keyboard_arrow_left_grey_900_24dp"))

                // curType already equals type here, so this tells SMS login apart from SMS
                // registration.
                if (curType == LogInType.LOGIN_SMS) {
                    tv_register.visibility = View.INVISIBLE
                    tv_title_login.text = getString(resString("yyc_action_sign_in"))
                    tv_user_protocol.visibility = View.GONE
                    login.setText(resString("yyc_action_sign_in"))
                    iv_agreement_check.visibility = View.GONE

                    llIdCard.visibility = View.GONE
                    llRealName.visibility = View.GONE
                } else {
                    tv_register.visibility = View.VISIBLE
                    tv_title_login.text = getString(resString("action_register_short"))
                    tv_visit.text = getString(resString("action_account_exist"))
                    tv_register.text = getString(resString("action_quick_register"))
                    login.setText(resString("action_register_submit")) // 快速注册
                    tv_user_protocol.visibility = View.VISIBLE
                    iv_agreement_check.visibility = View.VISIBLE

                    if (YConfig.getRequiredIdCard()) {
                        llIdCard.visibility = View.VISIBLE
                        llRealName.visibility = View.VISIBLE
                    }
                }
            }
            // 游客
            LogInType.REGISTER_NORMAL -> {
                tvTitlePwd.text = getString(resString("yyc_title_pwd"))
                tv_account.text = getString(resString("fl_account"))
                etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                etUserName.setHint(resString("prompt_account"))
                etUserName.inputType = InputType.TYPE_CLASS_TEXT
                etPwd.setHint(resString("prompt_password"))
                tv_password_help.visibility = View.GONE
                tv_title_login.text = getString(resString("action_register_short"))
                tv_visit.text = getString(resString("action_account_exist"))
                tv_user_protocol.visibility = View.VISIBLE
                login.setText(resString("action_register_submit"))
                line_with_sms.visibility = View.GONE
                iv_account_more.visibility = View.GONE
                iv_agreement_check.visibility = View.VISIBLE
                iv_close.setImageResource(resDrawable("ic_keyboard_arrow_left_grey_900_24dp"))
                tv_register.visibility = View.VISIBLE
                tv_register.text = getString(resString("action_phone_register"))
                // Entering this mode starts account generation at once. The loading state is
                // cleared in the generate-accounts listener, which then fills both fields.
                showLoading(resString("yyc_prompt_visit"))
                curType = LogInType.REGISTER_NORMAL
                isVisitor = true
                loginViewModel.generateAccounts()
                if (YConfig.getRequiredIdCard()) {
                    llIdCard.visibility = View.VISIBLE
                    llRealName.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 登录成功的回调
     */
    internal fun updateUiWithUser(user: User) {
        // Final step of every successful login. It shows the success toast with a logout action,
        // tags crash reports with the user, starts the bubble, calls getService, routes on
        // logincategory and finishes mContext.
        KLog.i("登录接口返回成功")
        mContext?.let { ToastHelper.showLoginSuccessful(it, user.userName, toLogout) }
        YCrashReport.instance.addCustomInfo("user" to user.userName, "uid" to user.uid)
        YYSApplication.initBubble()
        loginViewModel.getService()
        // Category 1 always shows the popout with style 101. Category 2 shows it with style 102 if
        // present, or else starts the phone-auth check. Category 3 starts the real-name check. Any
        // other value skips straight to finishing.
        when (user.logincategory) {
            1 -> {
                user.p?.run {
                    soleStyle = 101
                }
                PopoutHelper.showDialog(user.p!!)
            }
            2 -> {
                if (user.p != null) {
                    user.p?.run {
                        soleStyle = 102
                    }
                    PopoutHelper.showDialog(user.p!!)
                } else GameOpsService.startPhoneAuthCheckService(mContext)
            }
            3 -> GameOpsService.startRealAuthCheckService(activity)
        }
        mContext?.finish()
    }

    private fun showLoginFailed(error: Result.Error) {
        val toError = { errorString: Int ->
            Toast.makeText(mContext?.applicationContext, errorString, Toast.LENGTH_SHORT).show()
        }
        val toUiError = { errorString: String ->
            mContext?.toast(errorString)
            GameSDKImpl.instance.loginCallback?.onLoginFailure(errorString)
        }
        // A null message becomes "", so the callbacks below always get a string.
        val errorMessage = error.exception.message ?: ""
        // Type 1 is shown in the anti-addiction dialog, and dismissing it finishes mContext. Every
        // other type is toasted. Both paths report the failure to the game's login callback.
        if (error.type == 1) {
            AntiAddictionHelper.showPayResultsDialog(WeakReference(mContext), errorMessage
            ) { mContext?.finish() }
            GameSDKImpl.instance.loginCallback?.onLoginFailure(errorMessage)
        } else toUiError.invoke(errorMessage)
    }

    /**
     * Always consumes back. From any other mode it returns to account login, and in account login
     * it does nothing.
     */
    override fun onBackPressed(): Boolean {
        if (curType != LogInType.LOGIN_NORMAL) onLoginTypeChange(LogInType.LOGIN_NORMAL)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the callbacks registered in initView, so the shared instances stop calling into
        // this fragment after it is destroyed.
        loginViewModel.clearListeners()
        checkHelper.clearListeners()
    }

    private fun toH5(agree: String) {
        // Opens DialogActivity in H5 mode, passing the agreement URL under "data" and type 0.
        DialogBuilder(activity).setIntent(DialogActivity.FLAG_H5).bundle(Bundle().apply {
            putString("data", agree)
            putInt("type", 0)
        }).start()
    }
}
