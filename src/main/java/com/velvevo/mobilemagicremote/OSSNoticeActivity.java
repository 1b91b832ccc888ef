/*
 * Shows the open-source notices by loading a bundled HTML asset into a WebView, with JavaScript
 * enabled for that page.
 */
package com.velvevo.mobilemagicremote;

import android.os.Bundle;
import android.webkit.WebView;

public class OSSNoticeActivity extends BaseActivity {
    private static final String TAG = "OSSNoticeActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oss);
        webView = (WebView) findViewById(R.id.ossWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/OSSNotice.html");
    }
}
