// Stand-in for the TV control SDK: remote control keys.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface KeyControl {
    void ok(ResponseListener<Object> listener);

    void home(ResponseListener<Object> listener);

    void back(ResponseListener<Object> listener);

    void up(ResponseListener<Object> listener);

    void down(ResponseListener<Object> listener);

    void left(ResponseListener<Object> listener);

    void right(ResponseListener<Object> listener);

    /** Keys such as "RED", "PLAY", "EXIT". */
    void sendCustomKey(String key, ResponseListener<Object> listener);
}
