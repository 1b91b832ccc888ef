// Stand-in for the TV control SDK: the TV's input picker.
package com.connectsdk.service.capability;

public interface ExternalInputControl {
    void launchInputPicker(Launcher.AppLaunchListener listener);
}
