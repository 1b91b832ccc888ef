/*
 * Shows the FAQ in a WebView with JavaScript enabled, loading faq_<language>.html from the assets
 * when that file exists and faq.html when it does not or when listing the assets fails.
 */
package com.velvevo.mobilemagicremote;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class FAQActivity extends BaseActivity {
	
	private static final String TAG = "FAQActivity";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		webView = (WebView)findViewById(R.id.faqWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // localization
        String localizedFaq = "faq_" + Locale.getDefault().getLanguage() + ".html";
		Log.d(TAG, "search for localized FAQ: " + localizedFaq);
		try {
			// The match is exact on the file name, so a locale "fr" needs an asset named
			// "faq_fr.html".
			if ( Arrays.asList(getResources().getAssets().list("")).contains(localizedFaq) ) {
				webView.loadUrl("file:///android_asset/" + localizedFaq);
			} else {
				webView.loadUrl("file:///android_asset/faq.html");
			}
		} catch (IOException e) {
			e.printStackTrace();
			webView.loadUrl("file:///android_asset/faq.html");
		}
	}
}
