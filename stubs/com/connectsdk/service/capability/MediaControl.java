// Stand-in for the TV control SDK: media playback.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaControl {
    void fastForward(ResponseListener<Object> listener);

    void rewind(ResponseListener<Object> listener);
}
