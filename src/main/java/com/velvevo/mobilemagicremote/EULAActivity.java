/*
 * Shows the license in a WebView, picking the asset lic_<language>.html when it exists and
 * lic.html otherwise. Accept stores a true flag in the app's private preferences under a key built
 * from the app version, then returns an intent with EULAAccepted set to true. Decline returns
 * EULAAccepted false and writes nothing. Both buttons use RESULT_OK, so the caller must read the
 * extra rather than the result code.
 */
package com.velvevo.mobilemagicremote;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class EULAActivity extends BaseActivity {
	private static final String TAG = "EULA";
	private WebView wvLicense;
	private Button btnAccept;
	private Button btnDecline;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        wvLicense = (WebView)findViewById(R.id.wvLicense);
        // localization
		String localizedLicense = "lic_" + Locale.getDefault().getLanguage() + ".html";
		Log.d(TAG, "search for localized license: " + localizedLicense);
		try {
			// list("") returns the asset names at the root, and only an exact file-name match
			// counts.
			if ( Arrays.asList(getResources().getAssets().list("")).contains(localizedLicense) ) {
				wvLicense.loadUrl("file:///android_asset/" + localizedLicense);
			} else {
				wvLicense.loadUrl("file:///android_asset/lic.html");
			}
		} catch (IOException e) {
			e.printStackTrace();
			wvLicense.loadUrl("file:///android_asset/lic.html");
		}
		btnAccept = (Button)findViewById(R.id.btnLicAccept);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        // Because the key includes the version, a different version string finds no stored
		        // flag for itself.
		        editor.putBoolean("eula_" + ((App)getApplication()).getAppVersion(), true);
		        // commit writes synchronously, so the flag is saved before the activity finishes.
		        editor.commit();
				Intent intent = new Intent();
				intent.putExtra("EULAAccepted", true); // report acceptance to the caller
				setResult(RESULT_OK, intent);
        		finish();
			}
		});
		btnDecline = (Button)findViewById(R.id.btnLicDecline);
		btnDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("EULAAccepted", false); // report decline to the caller
				setResult(RESULT_OK, intent);
				finish(); // exit without saving anything in SharedPreferences
			}
		});
        
	}
}
