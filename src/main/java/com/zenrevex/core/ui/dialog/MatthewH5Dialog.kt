/*
 * Builds a view that hosts a WebView showing either a remote page or inline HTML passed in data.
 * type selects which layout is inflated, and isClose decides whether close and back buttons
 * appear; both buttons report leaving through callBack. getView inflates root and then runs
 * initView, which looks up every child view in root, so getView is the only entry point. A tapped
 * empty_bg reloads mUrl, the last page address that AppWebViewClient.onPageStarted recorded.
 */
package com.zenrevex.core.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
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
import com.zenrevex.core.utils.CallBack
import com.zenrevex.core.utils.resId
import com.zenrevex.core.utils.resLayout
import java.io.File

//两种情况  url 或者 data
class MatthewH5Dialog(
    val context: Context,
    val type: Int,
    val data: String?,
    val isClose:Boolean,
    val callBack: CallBack<Boolean>
) {

    /**
     * Assigned in getView before initView reads it; each getView call replaces it with a newly
     * inflated view.
     */
    private lateinit var root: View
    private lateinit var webView: WebView
    private lateinit var empty_bg: ViewGroup
    /**
     * Holds the last started page URL other than about:blank; empty_bg reloads it on tap.
     */
    private var mUrl: String = ""

    fun getView(): View {
        root = inflateLayout()
        initView()
        return root
    }

    private fun inflateLayout(): View {
        val view: View
        // Only 0 selects fragment_h5_full; any other type value falls back to fragment_h5.
        if (type == 0) {
            //使用LayoutInflater服务，需要通过LayoutInflater.from(context)实例化
            view = LayoutInflater.from(context).inflate(resLayout("fragment_h5_full"), null, false)

        } else {
            view = LayoutInflater.from(context).inflate(resLayout("fragment_h5"), null, false)
        }

        return view
    }

    @SuppressLint("JavascriptInterface")
    private fun initView() {
        // Both layouts must contain these ids with these view types, otherwise the casts throw.
        webView = root.findViewById<WebView>(resId("webView"))
        empty_bg = root.findViewById<ViewGroup>(resId("empty_bg"))
        val iv_close = root.findViewById<ImageView>(resId("iv_close"))
        val iv_back = root.findViewById<ImageView>(resId("iv_back"))

        if (isClose) {
            iv_close.visibility = View.VISIBLE
            iv_back.visibility = View.VISIBLE
            iv_close.setOnClickListener(View.OnClickListener {
                callBack.back(true)
            })
            iv_back.setOnClickListener(View.OnClickListener {
                // Back first steps through WebView history, and reports to callBack like close
                // only when there is nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    callBack.back(true)
                }
            })
        } else {
            iv_close.visibility = View.GONE
            iv_back.visibility = View.GONE
        }

        // 设置WebChromeClient，这个主要是帮助WebView处理js中的一些dialog、favicon、title、progress。
        webView.webChromeClient = AppWebChromeClient()
        webView.webViewClient = AppWebViewClient()
        // 设置WebView相关属性
        val webSettings: WebSettings = webView.settings
        webSettings.setJavaScriptEnabled(true)
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webSettings.setDomStorageEnabled(true)
        webSettings.setDatabaseEnabled(true)
        webSettings.setDatabasePath(YYSApplication.applicationContext().cacheDir.absolutePath+ File.separator+"webcache")
        webSettings.setSupportZoom(false) /*设置是否可以缩放*/
        webSettings.setBuiltInZoomControls(false) /*设置是否显示缩放按钮，默认false*/
        webSettings.setUseWideViewPort(false) /*不使用宽视口*/
        // Exposes this object to page scripts under the name AndroidWebView, only on API 17 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "AndroidWebView") //设置供js调用的类
        }
        data?.let{
            // Anything starting with "http", which includes "https", is loaded as a URL. Other
            // text such as "<p>Hi</p>" is rendered as UTF-8 HTML, and null data loads nothing.
            if (!data.startsWith("http")) {
                webView.loadData(
                    data,
                    "text/html; charset=UTF-8",
                    null
                )
            } else {
                webView.loadUrl(data)
            }
        }
        empty_bg.setOnClickListener {
            webView.loadUrl(mUrl)
            empty_bg.visibility = View.GONE
        }

    }
    /*
     * @Description 加载webView 一系列设置
     */
    private inner class AppWebViewClient : WebViewClient() {
        /**
         * @param view    WebView 是一个View,这个参数就是WebView本身，多用于多个WebView对象的处理
         * @param url    开始加载页面的url
         * @param favicon 打开页面的时候加载出来的icon图片
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // about:blank is skipped so a blank load cannot overwrite the URL that the retry tap
            // reloads.
            if (url != "about:blank") {
                //url为改变后的地址
                mUrl = url
            }
        }

        /*
         * @Description  得到新的网站打开方式
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            val parse = Uri.parse(url)
            // A non-web scheme, for example "tel:123" with scheme "tel", opens in the app that
            // takes it. http and https links go to the default handling.
            if (!(parse.scheme == "http" || parse.scheme == "https")) {
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, parse).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

    }

    /*
     * @Description 用户处理一些alert, js调用, title, icon等响应
     */
    private class AppWebChromeClient : WebChromeClient() {

        /*
         * @Description 获取标题
         */
        override fun onReceivedTitle(view: WebView, pageTitle: String) {
            super.onReceivedTitle(view, pageTitle)
            pageTitle.contains(".html")
        }

        /*
         * @Description 加载progress的变化
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress > 60) {
                return
            }
        }

        /*
         * @Description 重写js返回,就是java和js之间操作逻辑了
         */
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // Alerts keep the default WebChromeClient behaviour.
            return super.onJsAlert(view, url, message, result)
        }

    }


}
