// Stand-in for the TV control SDK: a TV found at 127.0.0.1, with its one stand-in TV service.
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ConnectableDevice {
    private static final List<String> CAPABILITIES = Arrays.asList("VolumeControl.Subscribe",
            "VolumeControl.Mute.Subscribe", "TVControl.3D.Subscribe", "TextInputControl.Subscribe");

    public final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    /** The stand-in TV. */
    public final DeviceService tv;
    /** Capabilities that this TV lacks (tests may add some). */
    public final List<Class<?>> missing = new ArrayList<>();

    public ConnectableDevice(DeviceService tv) {
        this.tv = tv;
    }

    public String getId() {
        return tv.id;
    }

    /**
     * This stub always returns this fixed address; the library gives the address at which the TV
     * was found.
     */
    public String getIpAddress() {
        return "127.0.0.1";
    }

    public boolean isConnected() {
        return tv.connected;
    }

    public void connect() {
        tv.connect();
    }

    public void disconnect() {
        tv.disconnect();
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /** The TV decides its pairing type. */
    public void setPairingType(DeviceService.PairingType pairingType) {
    }

    /** The TV's service name, also while not connected. */
    public List<String> getConnectedServiceNames() {
        return Collections.singletonList(tv.name);
    }

    public List<DeviceService> getServices() {
        return Collections.singletonList(tv);
    }

    public <T> T getCapability(Class<T> capability) {
        return capability.isInstance(tv) && !missing.contains(capability) ? capability.cast(tv) : null;
    }

    /**
     * This stub answers from a fixed list of four names, whatever the TV and the missing list
     * hold.
     */
    public boolean hasCapability(String capability) {
        return CAPABILITIES.contains(capability);
    }

    public void sendPairingKey(String key) {
        tv.sendPairingKey(key);
    }

    public void cancelPairing() {
        tv.cancelPairing();
    }

    @Override
    public String toString() {
        return tv.friendlyName;
    }
}
