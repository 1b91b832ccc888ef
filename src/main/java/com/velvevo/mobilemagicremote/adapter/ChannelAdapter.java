/*
 * Shows each ChannelInfo as a row with its name, its number and a comma-separated list of type
 * labels. The labels come from the Radio, DTV, HDTV and ATV flags in the channel's raw JSON. A
 * channelName in the JSON replaces the plain name.
 */
package com.velvevo.mobilemagicremote.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.connectsdk.core.ChannelInfo;
import com.velvevo.mobilemagicremote.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom adapter represents the channels list.
 */
public class ChannelAdapter extends ArrayAdapter<ChannelInfo> {
    private static final String TAG = "ChannelAdapter";
    private int mResourceId;

    public ChannelAdapter(Context context, int resource, List<ChannelInfo> objects) {
        super(context, resource, objects);
        mResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(getContext(), mResourceId, null);

        ChannelInfo info = getItem(position);

        TextView tvName = (TextView) convertView.findViewById(R.id.itemTitle);
        TextView subTextView = (TextView) convertView.findViewById(R.id.itemSubTitle);
        TextView channelNumber = (TextView) convertView.findViewById(R.id.itemNumber);

        // ! set channel's name
        tvName.setText(info.getName());

        // A channel without raw data gets an empty object, whose first getBoolean throws the
        // JSONException handled below.
        JSONObject jsonObject = info.getRawData() != null ? info.getRawData() : new JSONObject();

        // Labels are collected in the fixed order Radio, DTV, HDTV, ATV, whatever the key order in
        // the JSON.
        StringBuilder sbType = new StringBuilder();

        try {
            // getBoolean throws when a key is absent. A missing flag therefore stops the later
            // flag checks and the channelName override, keeping only the labels appended so far.
            if (jsonObject.getBoolean("Radio")) {
                sbType.append(getContext().getString(R.string.channel_type_radio)).append(", ");
            }

            if (jsonObject.getBoolean("DTV")) {
                sbType.append(getContext().getString(R.string.channel_type_dtv)).append(", ");
            }

            if (jsonObject.getBoolean("HDTV")) {
                sbType.append(getContext().getString(R.string.channel_type_hdtv)).append(", ");
            }

            if (jsonObject.getBoolean("ATV")) {
                sbType.append(getContext().getString(R.string.channel_type_atv)).append(", ");
            }

            // This line is reached only when all four flags exist.
            if (jsonObject.has("channelName")) {
                tvName.setText(jsonObject.getString("channelName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String channelType = sbType.toString();

        try {
            // Each label is followed by ", ", so the last separator is trimmed off. For example,
            // with DTV and HDTV set, the two labels end up joined by a single ", " with no
            // trailing comma. An empty builder leaves an empty subtitle.
            if (channelType.endsWith(", ")) {
                channelType = channelType.substring(0, channelType.length() - 2);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }

        subTextView.setText(channelType);
        channelNumber.setText(info.getNumber());

        return convertView;
    }
}
