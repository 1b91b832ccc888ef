// Stand-in for the TV control SDK: an app on a TV.
package com.connectsdk.core;

import org.json.JSONObject;

public class AppInfo {
    private String mId;
    private String mName;
    private JSONObject mRawData;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public JSONObject getRawData() {
        return mRawData;
    }

    public void setRawData(JSONObject rawData) {
        mRawData = rawData;
    }
}
