// Stand-in for the TV control SDK: typing into the TV's focused text field.
package com.connectsdk.service.capability;

import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;

public interface TextInputControl {
    interface TextInputStatusListener extends ResponseListener<TextInputStatusInfo> {
    }

    void sendText(String text);

    void sendEnter();

    void sendDelete();

    void subscribeTextInputStatus(TextInputStatusListener listener);
}
