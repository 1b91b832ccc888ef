// Stand-in for the TV control SDK: the answer to an app or input picker launch.
package com.connectsdk.service.sessions;

public class LaunchSession {
    private final String mAppId;

    public LaunchSession(String appId) {
        mAppId = appId;
    }

    @Override
    public String toString() {
        return "LaunchSession(" + mAppId + ")";
    }
}
