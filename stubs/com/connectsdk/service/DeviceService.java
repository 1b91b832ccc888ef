// Stand-in for the TV control SDK: a TV service, here the stand-in TV itself (state, command log, its user's calls).
package com.connectsdk.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.capability.ExternalInputControl;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MouseControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stand-in TV at 127.0.0.1. Commands change its public state at once and log themselves in
 * {@link #log}; answers go to the listeners later, on the main thread. Tests may read and set
 * the public fields.
 */
public class DeviceService implements KeyControl, VolumeControl, TVControl, MediaControl,
        MouseControl, TextInputControl, ExternalInputControl, PowerControl, Launcher {

    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE, MIXED }

    static final String[][] APPS = {{"browser", "Web Browser"}, {"livetv", "Live TV"},
            {"photos", "Photos & Videos"}};

    public final String id;
    /** Service name: "webOS TV" or "Netcast TV". */
    public final String name;
    public final String friendlyName;
    public final PairingType pairingType;
    public final ConnectableDevice device;

    public boolean on = true;
    public boolean connected;
    /** webOS: the prompt was accepted, so later connects need no pairing. */
    public boolean paired;
    /** webOS: the pairing prompt is on the TV's screen. */
    public boolean prompt;
    /** Netcast: the pairing code on the TV's screen, new on every connect. */
    public String code;
    /** Netcast: the key the TV accepted last; it stays valid on later connects. */
    public String pairedKey;
    public boolean mouseConnected;
    /** 0 to 100; answered as 0 to 1. */
    public int volume = 10;
    public boolean mute;
    public boolean threeD;
    /** In number order; channel up / down walk this list. */
    public final List<ChannelInfo> channels = new ArrayList<>();
    public ChannelInfo channel;
    /** Netcast: raw data has title and icon_name. */
    public final List<AppInfo> apps = new ArrayList<>();
    /** Id of the app launched last. */
    public String app;
    public boolean inputPicker;
    /** The text field's text; typing reaches it only while a field has focus. */
    public String text = "";
    public boolean focused;
    /** Keys received: "OK", "HOME", "BACK", "UP", "DOWN", "LEFT", "RIGHT", custom ones. */
    public final List<String> keys = new ArrayList<>();
    /** Every command carried out, e.g. "key RED", "move 25.0 -3.0 false", "scroll 0.0 1.5". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final List<ResponseListener<Boolean>> mMuteSubs = new ArrayList<>();
    private final List<ResponseListener<Float>> mVolumeSubs = new ArrayList<>();
    private final List<ResponseListener<Boolean>> m3DSubs = new ArrayList<>();
    private final List<ResponseListener<TextInputStatusInfo>> mTextSubs = new ArrayList<>();

    public DeviceService(String id, String name, String friendlyName, PairingType pairingType) {
        this.id = id;
        this.name = name;
        this.friendlyName = friendlyName;
        this.pairingType = pairingType;
        device = new ConnectableDevice(this);
        addChannel("1-1", "Analog One", false, false, false, true);
        addChannel("2-1", "News 24", false, true, false, false);
        addChannel("7-1", "Movies HD", false, true, true, false);
        addChannel("10-1", "Radio Jazz", true, true, false, false);
        addChannel("10-2", "Sports HD", false, true, true, false);
        channel = channels.get(0);
        for (String[] a : APPS) {
            AppInfo info = new AppInfo();
            info.setId(a[0]);
            info.setName(a[1]);
            info.setRawData(json("title", a[1], "icon_name", a[0] + ".png"));
            apps.add(info);
        }
    }

    private void addChannel(String number, String name, boolean radio, boolean dtv, boolean hdtv,
                            boolean atv) {
        channels.add(new ChannelInfo(number, name, json("channelNumber", number,
                "channelName", name, "Radio", radio, "DTV", dtv, "HDTV", hdtv, "ATV", atv)));
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /* The TV's own user */

    /** Accepts the webOS pairing prompt. */
    public void acceptPairing() {
        if (prompt) {
            note("prompt accepted");
            paired = true;
            ready();
        }
    }

    /** Focuses a text field (true) or leaves it (false). */
    public void focusTextField(boolean focus) {
        focused = focus;
        tell(mTextSubs, textStatus());
    }

    /* Connection, reached through ConnectableDevice */

    public void connect() {
        note("connect");
        if (!on) {
            failed("the TV is off");
        } else if (connected || paired) {
            ready();
        } else {
            if (pairingType == PairingType.PIN_CODE) {
                // In this stub, the pairing code is made here as six random digits and kept in
                // code; with the library, the TV itself shows the code.
                code = String.format(Locale.ROOT, "%06d", new Random().nextInt(1000000));
                note("code " + code);
            } else {
                prompt = true;
            }
            each(l -> l.onPairingRequired(device, this, pairingType));
        }
    }

    public void sendPairingKey(String key) {
        note("sendPairingKey " + key);
        if (key != null && (key.equals(code) || key.equals(pairedKey))) {
            pairedKey = key;
            ready();
        } else {
            failed("wrong pairing key");
        }
    }

    public void cancelPairing() {
        note("cancelPairing");
        prompt = false;
        code = null;
    }

    public void disconnect() {
        note("disconnect");
        connected = mouseConnected = prompt = false;
        code = null;
        mMuteSubs.clear();
        mVolumeSubs.clear();
        m3DSubs.clear();
        mTextSubs.clear();
        each(l -> l.onDeviceDisconnected(device));
    }

    private void ready() {
        prompt = false;
        code = null;
        connected = true;
        each(l -> l.onDeviceReady(device));
    }

    private void failed(String message) {
        each(l -> l.onConnectionFailed(device, new ServiceCommandError(message)));
    }

    private void each(Consumer<ConnectableDeviceListener> call) {
        post(() -> {
            for (ConnectableDeviceListener l : new ArrayList<>(device.listeners)) {
                call.accept(l);
            }
        });
    }

    /* Commands */

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private boolean note(String entry) {
        Log.d("StandInTV", name + ": " + entry);
        log.add(entry);
        return true;
    }

    boolean done(String command, ResponseListener<?> l) {
        return done(command, l, null);
    }

    /** Logs the command and returns true, or answers onError and returns false. */
    private boolean done(String command, ResponseListener<?> l, String error) {
        final String message = connected ? error : "not connected";
        if (message == null) {
            return note(command);
        }
        if (l != null) {
            post(() -> l.onError(new ServiceCommandError(message)));
        }
        return false;
    }

    <T> void reply(ResponseListener<T> l, T value) {
        if (l != null) {
            post(() -> l.onSuccess(value));
        }
    }

    private <T> void tell(List<ResponseListener<T>> subs, T value) {
        for (ResponseListener<T> l : subs) {
            reply(l, value);
        }
    }

    private <T> void subscribe(String command, List<ResponseListener<T>> subs,
                               ResponseListener<T> l, T value) {
        if (done(command, l)) {
            subs.add(l);
            reply(l, value);
        }
    }

    private void key(String key, ResponseListener<Object> l) {
        if (done("key " + key, l)) {
            keys.add(key);
            reply(l, null);
        }
    }

    @Override
    public void ok(ResponseListener<Object> l) {
        key("OK", l);
    }

    @Override
    public void home(ResponseListener<Object> l) {
        key("HOME", l);
    }

    @Override
    public void back(ResponseListener<Object> l) {
        key("BACK", l);
    }

    @Override
    public void up(ResponseListener<Object> l) {
        key("UP", l);
    }

    @Override
    public void down(ResponseListener<Object> l) {
        key("DOWN", l);
    }

    @Override
    public void left(ResponseListener<Object> l) {
        key("LEFT", l);
    }

    @Override
    public void right(ResponseListener<Object> l) {
        key("RIGHT", l);
    }

    @Override
    public void sendCustomKey(String key, ResponseListener<Object> l) {
        key(key, l);
    }

    private void setVolume(String command, int value, ResponseListener<Object> l) {
        if (done(command, l)) {
            volume = Math.max(0, Math.min(100, value));
            reply(l, null);
            tell(mVolumeSubs, volume / 100f);
        }
    }

    @Override
    public void volumeUp(ResponseListener<Object> l) {
        setVolume("volumeUp", volume + 1, l);
    }

    @Override
    public void volumeDown(ResponseListener<Object> l) {
        setVolume("volumeDown", volume - 1, l);
    }

    @Override
    public void setMute(boolean mute, ResponseListener<Object> l) {
        if (done("setMute " + mute, l)) {
            this.mute = mute;
            reply(l, null);
            tell(mMuteSubs, mute);
        }
    }

    @Override
    public void subscribeMute(MuteListener l) {
        subscribe("subscribeMute", mMuteSubs, l, mute);
    }

    @Override
    public void subscribeVolume(VolumeListener l) {
        subscribe("subscribeVolume", mVolumeSubs, l, volume / 100f);
    }

    private void tune(String command, ChannelInfo c, ResponseListener<Object> l) {
        if (done(command, l, c == null ? "no such channel" : null)) {
            channel = c;
            reply(l, null);
        }
    }

    private void step(String command, int by, ResponseListener<Object> l) {
        int n = channels.size();
        tune(command, n == 0 ? null : channels.get(Math.floorMod(channels.indexOf(channel) + by, n)), l);
    }

    @Override
    public void channelUp(ResponseListener<Object> l) {
        step("channelUp", 1, l);
    }

    @Override
    public void channelDown(ResponseListener<Object> l) {
        step("channelDown", -1, l);
    }

    @Override
    public void setChannel(ChannelInfo wanted, ResponseListener<Object> l) {
        ChannelInfo found = null;
        for (ChannelInfo c : channels) {
            if (c.getNumber().equals(wanted.getNumber())) {
                found = c;
            }
        }
        tune("setChannel " + wanted.getNumber(), found, l);
    }

    @Override
    public void getChannelList(ChannelListListener l) {
        if (done("getChannelList", l)) {
            reply(l, new ArrayList<>(channels));
        }
    }

    @Override
    public void set3DEnabled(boolean enabled, ResponseListener<Object> l) {
        if (done("set3DEnabled " + enabled, l)) {
            threeD = enabled;
            reply(l, null);
            tell(m3DSubs, enabled);
        }
    }

    @Override
    public void subscribe3DEnabled(State3DModeListener l) {
        subscribe("subscribe3DEnabled", m3DSubs, l, threeD);
    }

    @Override
    public void fastForward(ResponseListener<Object> l) {
        if (done("fastForward", l)) {
            reply(l, null);
        }
    }

    @Override
    public void rewind(ResponseListener<Object> l) {
        if (done("rewind", l)) {
            reply(l, null);
        }
    }

    @Override
    public void connectMouse() {
        // In this stub, the mouse is marked connected at once, with no socket opened and no
        // answer, and only while the TV counts as connected.
        mouseConnected = done("connectMouse", null);
    }

    @Override
    public boolean isMouseConnected() {
        return connected && mouseConnected;
    }

    /**
     * This stub only logs the motion, and only while connected; the library sends it to the TV,
     * and no pointer position is kept here.
     */
    @Override
    public void move(float dx, float dy, boolean drag) {
        done("move " + dx + " " + dy + " " + drag, null);
    }

    @Override
    public void click() {
        done("click", null);
    }

    @Override
    public void scroll(float dx, float dy) {
        done("scroll " + dx + " " + dy, null);
    }

    private TextInputStatusInfo textStatus() {
        return new TextInputStatusInfo(json("focus", focused));
    }

    @Override
    public void sendText(String s) {
        if (done("sendText " + s, null) && focused) {
            text += s;
        }
    }

    /**
     * This stub only logs the key, and the text field's text stays as it is.
     */
    @Override
    public void sendEnter() {
        done("sendEnter", null);
    }

    @Override
    public void sendDelete() {
        if (done("sendDelete", null) && focused && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
        }
    }

    @Override
    public void subscribeTextInputStatus(TextInputStatusListener l) {
        subscribe("subscribeTextInputStatus", mTextSubs, l, textStatus());
    }

    @Override
    public void launchInputPicker(AppLaunchListener l) {
        if (done("launchInputPicker", l)) {
            inputPicker = true;
            reply(l, new LaunchSession("inputpicker"));
        }
    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener l) {
        if (done("launchApp " + appInfo.getId(), l)) {
            app = appInfo.getId();
            reply(l, new LaunchSession(app));
        }
    }

    @Override
    public void getAppList(AppListListener l) {
        if (done("getAppList", l)) {
            reply(l, new ArrayList<>(apps));
        }
    }

    /**
     * Besides answering, this stub switches itself off and disconnects at once, so a later connect
     * fails with "the TV is off".
     */
    @Override
    public void powerOff(ResponseListener<Object> l) {
        if (done("powerOff", l)) {
            on = false;
            reply(l, null);
            disconnect();
        }
    }
}
