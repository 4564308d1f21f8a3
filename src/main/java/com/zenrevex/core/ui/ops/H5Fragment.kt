/*
 * Hosts a WebView that shows either a URL or inline HTML from the fragment arguments, with its
 * layout and close behaviour chosen by bit flags. onCreate decodes the flags and restores the
 * paied marker, then onViewCreated wires the buttons, configures the WebView and loads the
 * content. The inner clients record the last real URL, toggle the loading indicator and error
 * overlay, and hand links that are not http or https to other apps through an intent. paied is set
 * by that hand-off and saved across recreation; once it is true, a new view skips loading and
 * close and back behave differently.
 */
package com.zenrevex.core.ui.ops

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.ui.base.BaseFragment
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import com.zenrevex.core.utils.resString
import com.zenrevex.core.utils.setValue
import com.zenrevex.core.utils.userPrefs

import org.jetbrains.anko.alert

/**
 * @brief:H5Fragment
 * @desc:H5
 */
class H5Fragment : BaseFragment() {
    private lateinit var webView: WebView
    private lateinit var empty_bg: ViewGroup
    private var isFullScreen = false
    private var uncloseable = false
    /**
     * True once a link that is not http or https has been handed to another app; it is saved under
     * KEY_PAY_STATUS and restored in onCreate.
     */
    private var paied = false
    private var pureH5 = false
    /**
     * Last started URL other than about:blank, reloaded when the error overlay is tapped.
     */
    private var mUrl = ""
    private var mTag = ""
    private var birth = ""

    companion object {
        const val KEY_FLAG = "type"
        const val KEY_DATA = "data"
        const val KEY_TAG = "extra_tag"
        const val KEY_PAY_STATUS = "KEY_PAY_STATUS"
        const val TAG_PAY = "pay"
        const val KEY_EXTRA = "extra_data"
        /**
         * Values are single bits of the int stored under KEY_FLAG and can be combined, for example
         * 3 means full screen and uncloseable.
         */
        const val FLAG_FULL_SCREEN = 1
        const val FLAG_UNCLOSEABLE = 2
        const val FLAG_PUREH5 = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            paied = savedInstanceState.getBoolean(KEY_PAY_STATUS)
        }
        // Example: flags 5 gives 5 and 1 = 1, so full screen; 5 and 2 = 0, so closeable; 5 and 4 =
        // 4, so pure. Missing arguments or a missing key yield 0, so every flag is false.
        isFullScreen = ((arguments?.getInt(KEY_FLAG, 0) ?: 0) and FLAG_FULL_SCREEN) == FLAG_FULL_SCREEN
        uncloseable = ((arguments?.getInt(KEY_FLAG, 0) ?: 0) and FLAG_UNCLOSEABLE) == FLAG_UNCLOSEABLE
        pureH5 = ((arguments?.getInt(KEY_FLAG, 0) ?: 0) and FLAG_PUREH5) == FLAG_PUREH5
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Full screen takes precedence when both it and pureH5 are set.
        return when {
            isFullScreen -> inflater.inflate(resLayout("fragment_h5_full"), container, false)
            pureH5 -> inflater.inflate(resLayout("fragment_h5_totalfull"), container, false)
            else -> inflater.inflate(resLayout("fragment_h5"), container, false)
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById<WebView>(resId("webView"))
        empty_bg = view.findViewById<ViewGroup>(resId("empty_bg"))
        // The pure layout is not searched for close or back buttons.
        if (!pureH5) {
            val iv_close = view.findViewById<ImageView>(resId("iv_close"))
            val iv_back = view.findViewById<ImageView>(resId("iv_back"))
            if (uncloseable) {
                iv_back.visibility = View.GONE
                iv_close.visibility = View.GONE
            }
            // In full screen after a hand-off, closing goes through the back path so onBackPressed
            // can store the pay state; otherwise the whole activity finishes.
            iv_close.setOnClickListener {
                if (isFullScreen && paied)
                    activity?.onBackPressed()
                else
                    activity?.finish()
            }
            iv_back.setOnClickListener { activity?.onBackPressed() }
        }
        // When paied is already true, the new view gets no clients, settings or content, so the
        // page is not loaded again.
        if (paied)
            return
        webView.webChromeClient = AppWebChromeClient()
        webView.webViewClient = AppWebViewClient()

        with(webView.settings) {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            databaseEnabled = true
            val cacheDir = YYSApplication.applicationContext().cacheDir
            val cacheDirPath = cacheDir.absolutePath + java.io.File.separator + "webcache"

            databasePath = cacheDirPath
            setSupportZoom(false)
            builtInZoomControls = false
            setUseWideViewPort(false)
        }
        // Page script can reach this fragment under the name AndroidWebView.
        webView.addJavascriptInterface(this, "AndroidWebView")

        val url = arguments?.getString(KEY_DATA)
        mTag = arguments?.getString(KEY_TAG) ?: ""
        // A string not starting with "http" is treated as HTML markup and rendered directly.
        if (url != null)
            if (!url.startsWith("http")) {
                webView.loadData(url, "text/html; charset=UTF-8", null)
            } else {
                webView.loadUrl(url)
            }
        // Tapping the error overlay retries the page that failed and hides the overlay.
        empty_bg.setOnClickListener {
            webView.loadUrl(mUrl)
            empty_bg.visibility = View.GONE
        }
    }

    /**
     * Returns true when the press is consumed. Uncloseable blocks every back press. A full-screen
     * fragment tagged TAG_PAY writes paied to the "paying" preference and closes itself. Otherwise
     * the WebView history is used, except while the error overlay is shown.
     */
    override fun onBackPressed(): Boolean {
        if (uncloseable)
            return true
        if (isFullScreen && mTag == TAG_PAY) {
            userPrefs().setValue("paying", paied)
            listener?.finishFragment()
            return true
        }
        if (!empty_bg.isShown && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_PAY_STATUS, paied)
    }


    private inner class AppWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            showLoading()
            // onReceivedError loads about:blank; skipping it keeps mUrl on the failed page so the
            // retry works.
            if (url != "about:blank")
                mUrl = url
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            var parse = Uri.parse(url)
            // For example, "tel:123" has scheme "tel", so it is opened with ACTION_VIEW under
            // request code 12.
            if (!(parse.scheme == "http" || parse.scheme == "https")) {
                val intent = Intent(Intent.ACTION_VIEW, parse)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                dismissLoading()
                // paied is set before the launch. If the launch throws and the scheme contains
                // "weixin", it is reset and an alert is shown whose confirm button closes the
                // fragment. Other failures leave paied true.
                try {
                    paied = true
                    startActivityForResult(intent, 12)
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (parse.scheme?.contains("weixin") == true) {
                        paied = false
                        mContext?.let {
                            mContext!!.alert("微信支付需要微信客户端，请安装微信后重试", getString(resString("alert_dialog_normal_title"))) {
                                positiveButton(resString("yyc_confirm")) { listener?.finishFragment() }
                            }?.show()
                        }
                    }
                }

                // Returning true stops the WebView from trying to load the non-web link itself.
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            dismissLoading()

        }

        /**
         * The overlay is shown and the page blanked; the blank page does not overwrite mUrl.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            dismissLoading()
            empty_bg.visibility = View.VISIBLE
            view?.loadUrl("about:blank")
        }

    }

    private inner class AppWebChromeClient : WebChromeClient() {

        override fun onReceivedTitle(view: WebView, pageTitle: String) {
            super.onReceivedTitle(view, pageTitle)
            if (pageTitle.contains(".html")) {

            } else {

            }
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // The loading indicator is dismissed once progress passes 60, before onPageFinished
            // fires.
            if (newProgress > 60)
                dismissLoading()
        }

        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            return super.onJsAlert(view, url, message, result)
        }
    }

}
