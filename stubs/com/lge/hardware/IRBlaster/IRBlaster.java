// Stand-in for the LG phone's IR blaster SDK (QRemote): no IR hardware, only logs what it would send.
package com.lge.hardware.IRBlaster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;

public class IRBlaster {

    private static final String TAG = "IRBlaster";

    private final Device[] mDevices = {new Device(1, "TV", "LG")};

    /** No phone here carries the SDK. */
    public static boolean isSdkSupported(Context context) {
        // Always false in this stub; the real SDK reports whether the phone supports it.
        return false;
    }

    /** The callback hears IRBlasterReady later on the main thread, after this has returned. */
    public static IRBlaster getIRBlaster(Context context, final IRBlasterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.IRBlasterReady();
            }
        });
        return new IRBlaster();
    }

    public Device[] getDevices() throws RemoteException {
        return mDevices.clone();
    }

    public int sendIR(IRAction action) {
        Log.d(TAG, "sendIR device " + action.DeviceId + " key " + action.KeyCode + " duration " + action.Duration);
        return 0;
    }

    public int sendIRPattern(int frequency, int[] pattern) {
        Log.d(TAG, "sendIRPattern " + frequency + " Hz " + Arrays.toString(pattern));
        return 0;
    }

    public void close() {
        Log.d(TAG, "close");
    }
}
