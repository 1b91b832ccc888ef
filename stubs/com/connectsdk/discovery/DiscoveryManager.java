// Stand-in for the TV control SDK: discovery, which finds the two stand-in TVs at 127.0.0.1.
package com.connectsdk.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.WebOSTVService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoveryManager {

    public enum PairingLevel { OFF, ON }

    private static DiscoveryManager sInstance;

    /** The stand-in TVs; each init makes fresh ones. */
    public final WebOSTVService webOS = new WebOSTVService();
    public final DeviceService netcast = new DeviceService("netcast-tv-1", "Netcast TV",
            "LG Netcast TV", DeviceService.PairingType.PIN_CODE);
    private final List<DiscoveryManagerListener> mListeners = new ArrayList<>();

    /** Starts afresh: new TVs, no listeners. */
    public static void init(Context context) {
        sInstance = new DiscoveryManager();
    }

    public static DiscoveryManager getInstance() {
        return sInstance;
    }

    /**
     * Does nothing in this stub; in the real SDK it registers the built-in device services for
     * discovery.
     */
    public void registerDefaultDeviceTypes() {
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
    }

    public void addListener(DiscoveryManagerListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        mListeners.remove(listener);
    }

    /** webOS TV first, then Netcast TV. */
    public List<ConnectableDevice> getDevices() {
        return Arrays.asList(webOS.device, netcast.device);
    }

    /** Later, on the main thread, each listener hears onDeviceAdded then onDeviceUpdated per TV. */
    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DiscoveryManagerListener l : new ArrayList<>(mListeners)) {
                for (ConnectableDevice d : getDevices()) {
                    l.onDeviceAdded(this, d);
                    l.onDeviceUpdated(this, d);
                }
            }
        });
    }
}
