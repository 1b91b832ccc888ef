// Stand-in for the LG phone's IR blaster SDK: its callback.
package com.lge.hardware.IRBlaster;

public interface IRBlasterCallback {
    void IRBlasterReady();

    void learnIRCompleted(int status);

    void newDeviceId(int id);
}
