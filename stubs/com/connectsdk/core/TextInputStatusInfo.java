// Stand-in for the TV control SDK: whether a text field on the TV has focus (raw data {"focus": true|false}).
package com.connectsdk.core;

import org.json.JSONObject;

public class TextInputStatusInfo {
    private final JSONObject mRawData;

    public TextInputStatusInfo(JSONObject rawData) {
        mRawData = rawData;
    }

    public JSONObject getRawData() {
        return mRawData;
    }

    public boolean isFocused() {
        return mRawData.optBoolean("focus");
    }
}
