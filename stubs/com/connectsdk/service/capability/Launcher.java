// Stand-in for the TV control SDK: the TV's apps.
package com.connectsdk.service.capability;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.List;

public interface Launcher {
    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }

    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }

    void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener);

    /** Answers an ArrayList. */
    void getAppList(AppListListener listener);
}
