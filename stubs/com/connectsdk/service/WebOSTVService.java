// Stand-in for the TV control SDK: the stand-in webOS TV, whose apps are launch points.
package com.connectsdk.service;

import com.connectsdk.service.capability.listeners.ResponseListener;

import org.json.JSONArray;

public class WebOSTVService extends DeviceService {

    public interface LaunchPointsListener extends ResponseListener<JSONArray> {
    }

    /** Objects with id, title, icon and largeIcon (http addresses on 127.0.0.1:3000). */
    public final JSONArray launchPoints = new JSONArray();

    public WebOSTVService() {
        super("webos-tv-1", "webOS TV", "LG webOS TV", PairingType.FIRST_SCREEN);
        for (String[] a : APPS) {
            String icon = "http://127.0.0.1:3000/icons/" + a[0] + ".png";
            launchPoints.put(json("id", a[0], "title", a[1], "icon", icon, "largeIcon", icon));
        }
    }

    public void getLaunchPoints(LaunchPointsListener l) {
        if (done("getLaunchPoints", l)) {
            reply(l, launchPoints);
        }
    }
}
