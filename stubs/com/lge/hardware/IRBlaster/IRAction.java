// Stand-in for the LG phone's IR blaster SDK: one key press for one device.
package com.lge.hardware.IRBlaster;

public class IRAction {
    public final int DeviceId;
    public final int KeyCode;
    public final int Duration;

    public IRAction(int deviceId, int keyCode, int duration) {
        DeviceId = deviceId;
        KeyCode = keyCode;
        Duration = duration;
    }
}
