// Stand-in for the TV control SDK: channels and 3D.
package com.connectsdk.service.capability;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;

import java.util.List;

public interface TVControl {
    interface State3DModeListener extends ResponseListener<Boolean> {
    }

    interface ChannelListListener extends ResponseListener<List<ChannelInfo>> {
    }

    void channelUp(ResponseListener<Object> listener);

    void channelDown(ResponseListener<Object> listener);

    void setChannel(ChannelInfo channel, ResponseListener<Object> listener);

    void getChannelList(ChannelListListener listener);

    void set3DEnabled(boolean enabled, ResponseListener<Object> listener);

    /**
     * Returns void here; the Connect SDK returns a ServiceSubscription for unsubscribing.
     */
    void subscribe3DEnabled(State3DModeListener listener);
}
