/*
 * Hosts a WebView that shows either inline HTML or a URL passed in the fragment arguments.
 * onCreate reads type, data and isClose from the arguments, onCreateView picks the layout from
 * type, and onViewCreated wires the buttons, configures the WebView and loads the content. The
 * inner WebViewClient records the last real URL in mUrl, which a tap on empty_bg reloads, and
 * hands non-http(s) links to the system. The chrome client hides the loading indicator once
 * progress passes 60. Arguments are read only in onCreate, so they must be set before the fragment
 * is created.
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

import java.io.File

class MatthewH5Fragment : BaseFragment() {

    /**
     * 0，全屏布局（fragment_h5_full），
     * 其他，普通布局（fragment_h5），
     */
    var type = 0

    /**
     * 内容
     */
    var data: String? = null

    /**
     * When true, the close and back buttons are shown and back presses go to BaseFragment; when
     * false, both buttons are hidden.
     */
    var isClose=false

    /**
     * URL of the last page that started loading, excluding about:blank; it stays an empty string
     * until the first page starts.
     */
    private var mUrl = ""
    private lateinit var webView: WebView
    private lateinit var empty_bg: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or key gives 0, which selects the full-screen layout.
        type = arguments?.getInt(KEY_FLAG)?:0
        data = arguments?.getString(KEY_DATA)
        isClose = arguments?.getBoolean(IS_CLOSE)?:false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Any non-zero type, such as 1 or -1, gives the normal fragment_h5 layout.
        return if (type != 0) {
            inflater.inflate(
                resLayout("fragment_h5"),
                container, false
            )
        } else {
            inflater.inflate(
                resLayout("fragment_h5_full"),
                container, false
            )
        }
    }

    @SuppressLint("JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById<WebView>(resId("webView"))
        empty_bg = view.findViewById<ViewGroup>(resId("empty_bg"))

        val iv_close = view.findViewById<ImageView>(resId("iv_close"))
        val iv_back = view.findViewById<ImageView>(resId("iv_back"))
        if (isClose){
            iv_close.visibility = View.VISIBLE
            iv_back.visibility = View.VISIBLE
            iv_close.setOnClickListener {
                activity?.finish()
            }
            iv_back.setOnClickListener {
                // Steps back through the WebView history first; only when it is at its first page
                // does the Activity handle back.
                if (webView.canGoBack()) {
                    webView.goBack() // goBack()表示返回WebView的上一页面
                } else {
                    activity?.onBackPressed() //交给Activity处理返回
                }
            }
        }else{
            iv_close.visibility = View.GONE
            iv_back.visibility = View.GONE
        }

        //设置WebChromeClient的方法
        webView.webChromeClient = AppWebChromeClient()
        webView.webViewClient = AppWebViewClient()
        //设置webview的一些setting属性
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true //设置js可用
        //开启本地DOM存储,缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        val cacheDirPath = YYSApplication.applicationContext().cacheDir.absolutePath + File.separator+ "webcache"
        webSettings.setDatabasePath(cacheDirPath)
        webSettings.setSupportZoom(false)
        webSettings.setBuiltInZoomControls(false)
        webSettings.setUseWideViewPort(false)
        //设置JavaScript接口
        webView.addJavascriptInterface(this, "AndroidWebView")
        if (data!=null){
            if (!data!!.startsWith("http")){
                webView.loadData(data!!, "text/html; charset=UTF-8",null)
            }else{
                webView.loadUrl(data!!)
            }
        }

        // Retry tap: reloads mUrl and hides the overlay.
        empty_bg.setOnClickListener {
            webView.loadUrl(mUrl)
            empty_bg.visibility = View.GONE
        }
    }

    override fun onBackPressed(): Boolean {
        // With isClose false this returns true without consulting BaseFragment.
        if (!isClose){
            return true
        }
        return super.onBackPressed()
    }

    private inner class AppWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            //加载loading
            showLoading()
            // Skipping about:blank keeps mUrl on the last real page, so the empty_bg retry reloads
            // that page.
            if (url != "about:blank") mUrl = url
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String?
        ): Boolean {
            val uri = Uri.parse(url)
            // Schemes such as tel: or mailto: go to an ACTION_VIEW activity. If that start throws,
            // the exception is only printed, and true is returned either way, so the WebView never
            // loads the link itself.
            if (uri.scheme != "http" && uri.scheme != "https"){
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    private inner class AppWebChromeClient : WebChromeClient() {

        override fun onReceivedTitle(view: WebView, pageTitle: String) {
            super.onReceivedTitle(view, pageTitle)
            if (pageTitle.contains(".html")){
            }
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // The indicator is hidden once progress passes 60, so it can disappear before the page
            // finishes; onPageStarted shows it again for each new page.
            if (newProgress > 60) {
                dismissLoading()
            }
        }

        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            return super.onJsAlert(view, url, message, result)
        }
    }

    companion object {
        /**
         * Argument keys read in onCreate.
         */
        const val KEY_FLAG="type"
        const val  KEY_DATA="data"
        const val  IS_CLOSE="isClose"
    }
}
