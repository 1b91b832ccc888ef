/*
 * Shows the app version and offers two actions: composing a feedback email prefilled with device
 * details, and opening the open-source notices screen.
 */
package com.velvevo.mobilemagicremote;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    private TextView mTextViewVersion;
    private Button mButtonSendFeedback;
    private Button mButtonOSSNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mTextViewVersion = (TextView) findViewById(R.id.tvVersion);
        // The app_version string is a format pattern, filled with the version name that App reads
        // from the package manager.
        mTextViewVersion.setText(String.format(getString(R.string.app_version), ((App) getApplication()).getAppVersion()));


        mButtonSendFeedback = (Button) findViewById(R.id.btnSendFeedback);
        mButtonSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The subject
                // joins the app name and the feedback subject.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@support.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": " + getString(R.string.feedback_subject));
                StringBuilder messageText = new StringBuilder();
                // Body lines use CRLF breaks: a prompt, a blank line, then manufacturer, model,
                // Android release and app version.
                messageText.append(getString(R.string.about_leave_your_comment_here)).append("\r\n");
                messageText.append("\r\n").append("Device information:");
                messageText.append("\r\nDevice manufacturer: ").append(Build.MANUFACTURER);
                messageText.append("\r\nDevice model: ").append(Build.MODEL);
                messageText.append("\r\nSW version: ").append(Build.VERSION.RELEASE);
                // If the package lookup fails, the app-version line is left out and the rest of
                // the message is still sent.
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    messageText.append("\r\nApp version: ").append(pInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Intent.EXTRA_TEXT, messageText.toString());
                // Wrapping the intent in a chooser asks the user to pick an app each time, rather
                // than using a remembered default.
                startActivity(Intent.createChooser(intent, getString(R.string.feedback_chooser_title)));
            }
        });


        mButtonOSSNotice = (Button) findViewById(R.id.btnShowOSSNotice);
        mButtonOSSNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the notices screen from the application context.
                startActivity(new Intent(getApplicationContext(), OSSNoticeActivity.class));
            }
        });
    }

}
