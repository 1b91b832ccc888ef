// Stand-in for the TV control SDK: volume and mute.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface VolumeControl {
    interface MuteListener extends ResponseListener<Boolean> {
    }

    /** Volume from 0 to 1. */
    interface VolumeListener extends ResponseListener<Float> {
    }

    void volumeUp(ResponseListener<Object> listener);

    void volumeDown(ResponseListener<Object> listener);

    void setMute(boolean mute, ResponseListener<Object> listener);

    void subscribeMute(MuteListener listener);

    void subscribeVolume(VolumeListener listener);
}
