/*
 * Holds a TV's mute, 3D and volume state as plain mutable fields with no range checks; until set,
 * they are false, false and 0.
 */
package com.velvevo.mobilemagicremote.model;

public class TVState {

    private boolean mIsMute;
    private boolean mIs3D;
    private float mVolume;

    public boolean isMute() {
        return mIsMute;
    }

    public void setMute(boolean mute) {
        mIsMute = mute;
    }

    public boolean is3D() {
        return mIs3D;
    }

    public void set3D(boolean is3D) {
        mIs3D = is3D;
    }

    public float getVolume() {
        return mVolume;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }
}
