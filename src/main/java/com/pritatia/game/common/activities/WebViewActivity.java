/*
 * Shows the page from the url extra on a titled screen, with a progress bar while pages load and
 * an optional close button on the right. Orientation and the close button come from intent extras.
 * When the activity really closes, notifyClosed tells Lua through the luaCallBackId extra.
 * NPWebViewActivity, the full-screen variant, calls the same static method.
 */
package com.pritatia.game.common.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.lib.R;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内置浏览器：标题栏 + WebView
 */
public class WebViewActivity extends BaseActivity {

    public WebViewActivity() {
        // 自定义标题；BaseActivity.onCreate reads it, so it is set before that.
        titleOption = TITLE_CUSTOM;
    }

    @Override
    protected void setOrientation() {
        // 横屏或竖屏
        if (getIntent().getBooleanExtra("isLandscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.webview, which is looked up below.
        setContentView(R.layout.webview_activity);

        setTitle(getIntent().getStringExtra("title"));
        // 返回按钮关闭页面
        showTitleBack();

        // A missing extra counts as false, so the right button is left as the layout sets it.
        if (getIntent().getBooleanExtra("isShowRightBtn", false)) {
            // 右侧关闭按钮
            getRightTitleButton().setVisibility(View.VISIBLE);
            getRightTitleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish leads to onDestroy, which sends the close notice to Lua.
                    finish();
                }
            });
        }

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps navigation inside this WebView and shows the progress bar on each page start,
        // hiding it when that page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressBar();
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A restart for a configuration change is not a close, so Lua is told only otherwise.
        if (!isChangingConfigurations()) {
            notifyClosed(this);
        }
    }

    // 通知lua页面已关闭
    static void notifyClosed(Activity activity) {
        // The id comes from the closing activity's own intent, so each page reports to the
        // callback it was opened with.
        String luaCallBackId = activity.getIntent().getStringExtra("luaCallBackId");
        // A null or empty id means nobody waits, so Lua is not called.
        if (!TextUtils.isEmpty(luaCallBackId)) {
            JSONObject json = new JSONObject();
            try {
                json.put("listener", luaCallBackId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PSJNIHelper.callLuaFunction(json);
        }
    }
}
