// Stand-in for the TV control SDK: the TV's pointer.
package com.connectsdk.service.capability;

public interface MouseControl {
    void connectMouse();

    boolean isMouseConnected();

    /** Moves the pointer; with drag set the TV holds its button down. */
    void move(float dx, float dy, boolean drag);

    void click();

    void scroll(float dx, float dy);
}
