// Stand-in for Google Analytics: a tracker that records hits in GoogleAnalytics.hits.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics mAnalytics;

    Tracker(GoogleAnalytics analytics) {
        mAnalytics = analytics;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "hit: " + params);
        mAnalytics.hits.add(new HashMap<>(params));
    }
}
