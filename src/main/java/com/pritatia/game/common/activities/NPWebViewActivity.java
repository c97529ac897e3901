package com.pritatia.game.common.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内置浏览器：全屏 WebView，无标题栏（全屏由清单中的主题决定）
 */
public class NPWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is built in code, so no layout file is needed.
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A restart for a configuration change is not a close, so Lua is told only otherwise.
        if (!isChangingConfigurations()) {
            // Uses the same callback as WebViewActivity, so Lua gets the same "listener" message
            // from either browser.
            WebViewActivity.notifyClosed(this);
        }
    }
}
