/*
 * Builds its layout in code: a vertical LinearLayout holds a title TextView and, below it, a
 * WebView with JavaScript enabled that fills the remaining space.
 */
package com.privozo.afksummer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the page of the "url" extra under the "title" extra; links open in the same view.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextSize(18);
        // setPadding takes pixels, unlike setTextSize above, which takes scaled pixels.
        title.setPadding(24, 24, 24, 24);
        root.addView(title);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setContentView(root);
        // getStringExtra returns null when an extra is absent, which holds for the title as well
        // as the url.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
