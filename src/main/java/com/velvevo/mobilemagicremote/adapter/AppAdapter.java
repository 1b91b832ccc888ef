/*
 * Binds each AppInfo to a row with title, description and icon, loaded through a shared
 * ImageLazyLoader. When the app carries raw JSON, getView reads the title and description from it
 * and picks the icon URL in this order: largeIcon if it starts with "http", then icon, then a URL
 * built from the TV's address when icon_name exists. Without raw JSON, the name and id are shown
 * instead.
 */
package com.velvevo.mobilemagicremote.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.core.AppInfo;
import com.fedorvlasov.lazylist.ImageLazyLoader;
import com.velvevo.mobilemagicremote.App;
import com.velvevo.mobilemagicremote.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom adapter to represent the list of apps on the TV.
 */
public class AppAdapter extends ArrayAdapter<AppInfo> {
    private static final String TAG = "AppAdapter";
    private LayoutInflater mInflater;
    private ImageLazyLoader mImageLoader;
    private int mLayoutId;

    /**
     * The context must be an Activity, because its layout inflater is taken by a cast. The image
     * loader is fetched with the application context.
     */
    public AppAdapter(Context context, int resource, ArrayList<AppInfo> items) {
        super(context, resource, items);
        mInflater = ((Activity) context).getLayoutInflater();
        mLayoutId = resource;
        mImageLoader = ImageLazyLoader.getInstance(context.getApplicationContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is. Title, description and icon are set again on
            // every path below, so no old data remains.
            convertView = mInflater.inflate(mLayoutId, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
        TextView title = (TextView) convertView.findViewById(R.id.appTitle);
        TextView description = (TextView) convertView.findViewById(R.id.appSubTitle);

        AppInfo app = getItem(position);
        JSONObject jsonObject = app.getRawData();

        String appTitle = "";
        String appDescription = "";

        // Without raw data only the name and id are known, so the id is shown as the description
        // and the unknown icon is shown.
        if (jsonObject != null) {
            try {
                String url = null;
                appTitle = jsonObject.has("title") ? jsonObject.getString("title") : "";
                appDescription = jsonObject.has("appDescription") ? jsonObject.getString("appDescription") : "";
                url = jsonObject.has("largeIcon") ? jsonObject.getString("largeIcon") : null;

                // A largeIcon that is not http, such as a relative path, is replaced by icon. That
                // key may also be missing, which leaves url null.
                if (url != null && !url.startsWith("http")) {
                    url = jsonObject.has("icon") ? jsonObject.getString("icon") : null;
                }

                if (url == null) {
                    String iconName = jsonObject.has("icon_name") ? jsonObject.getString("icon_name") : null;
                    String appName = null;

                    try {
                        appName = URLEncoder.encode(app.getName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (iconName != null) {
                        // For example, id "com.x" with name "My App" encodes to "My+App" and gives
                        // ...auid=com.x&appname=My+App on port 8080 of App.sTV. App.sTV must be
                        // set whenever this path runs.
                        url = "http://" + App.sTV.getIpAddress() + ":8080/roap/api/data?target=appicon_get&auid=" + app.getId() + "&appname=" + appName;
                    }
                }

                mImageLoader.displayImage(url, icon, R.drawable.unknown);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed field falls back to the unknown drawable. Title and description keep
                // whatever was read before the failure, or stay empty.
                mImageLoader.displayImage(null, icon, R.drawable.unknown);
            }
        } else {
            appTitle = app.getName();
            appDescription = app.getId();
            mImageLoader.displayImage(null, icon, R.drawable.unknown);
        }

        title.setText(appTitle);
        description.setText(appDescription);

        return convertView;
    }
}
