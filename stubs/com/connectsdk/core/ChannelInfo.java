// Stand-in for the TV control SDK: a TV channel; numbers are "major-minor", e.g. "10-1".
package com.connectsdk.core;

import java.util.Comparator;

import org.json.JSONObject;

public class ChannelInfo {
    /** Numerically, major then minor part: "2-1" before "10-1". */
    public static final Comparator<ChannelInfo> NUM_ORDER =
            Comparator.comparingInt((ChannelInfo c) -> c.part(0)).thenComparingInt(c -> c.part(1));
    public static final Comparator<ChannelInfo> ALPHABETICAL_ORDER =
            Comparator.comparing(ChannelInfo::getName, String.CASE_INSENSITIVE_ORDER);

    private final String mNumber;
    private final String mName;
    private final JSONObject mRawData;

    public ChannelInfo(String number, String name, JSONObject rawData) {
        mNumber = number;
        mName = name;
        mRawData = rawData;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public JSONObject getRawData() {
        return mRawData;
    }

    private int part(int i) {
        String[] parts = mNumber.split("-");
        return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
    }
}
