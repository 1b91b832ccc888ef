/*
 * Tests connecting the main screen to a TV through the toolbar Connect item, covering storage
 * permissions, the device picker, webOS prompt pairing, Netcast PIN pairing with stored keys,
 * auto-connect to the recent TV, and the Power (Wi-Fi) and Power (IR) buttons. Each test starts
 * the main screen through AppTestBase and acts through menu clicks, dialogs and button clicks. It
 * idles the main looper so posted callbacks run before it checks App's static state, the
 * APP_SETTINGS preferences, DataService and each TV's call log.
 */
package com.velvevo.mobilemagicremote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.PowerControl;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.velvevo.mobilemagicremote.component.RemoteButton;
import com.velvevo.mobilemagicremote.dialog.PairingDialog;
import com.velvevo.mobilemagicremote.service.DataService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ConnectTest extends AppTestBase {
    /**
     * The order matters: the test compares these with the requested permissions as lists, so the
     * main screen must ask for read before write. Granting both beforehand lets Connect go
     * straight to the picker.
     */
    private static final String[] SD = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private SharedPreferences prefs() {
        return app().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * The connect item's icon is the only visible sign of the connection state, so this reads the
     * drawable resource it was created from. R.drawable.connected means connected, and connect_0
     * means not connected.
     */
    private static int icon(MainActivity main) {
        Toolbar bar = (Toolbar) main.findViewById(R.id.toolbar);
        return shadowOf(bar.getMenu().findItem(R.id.menu_main_connect).getIcon()).getCreatedFromResId();
    }

    /**
     * Precondition: the storage permissions are granted; otherwise Connect requests them and no
     * picker appears. Picker rows are assumed to follow DiscoveryManager's device list, so the row
     * clicked is the index of this TV's device there. Exactly two devices are listed.
     */
    private void pick(MainActivity main, DeviceService tv) {
        shadowOf(main).clickMenuItem(R.id.menu_main_connect);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.getListView().getCount());
        picker.getListView().performItemClick(null,
                DiscoveryManager.getInstance().getDevices().indexOf(tv.device), 0);
        idle();
    }

    /**
     * The same dialog can be typed into again after a failed attempt. The idle lets the pairing
     * result be handled before the caller asserts.
     */
    private static void typeCode(Dialog pairing, String code) {
        ((EditText) pairing.findViewById(R.id.pairingKeyEditText)).setText(code);
        pairing.findViewById(R.id.btnOk).performClick();
        idle();
    }

    /** Job 3: storage permissions are asked (after a rationale when refused before); the result shows a Snackbar. */
    @Test
    public void connectAsksStoragePermissions() {
        // Without a granted permission or a rationale flag, the first click requests both
        // permissions with request code 1 and opens no dialog.
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_main_connect);
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, req.requestCode);
        assertEquals(Arrays.asList(SD), Arrays.asList(req.requestedPermissions));
        assertNull(ShadowDialog.getLatestDialog());

        // Once a rationale should be shown for the first permission, Connect opens an explanation
        // dialog instead of requesting again. The request is unchanged until the positive button
        // is pressed.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(SD[0], true);
        shadowOf(main).clickMenuItem(R.id.menu_main_connect);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertSame(req, shadowOf(main).getLastRequestedPermission());
        rationale.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(req, shadowOf(main).getLastRequestedPermission());
        assertEquals(Arrays.asList(SD),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        // Only the first permission is denied here; 0 is PERMISSION_GRANTED. One denial is enough
        // for the Snackbar message.
        main.onRequestPermissionsResult(1, SD, new int[] {PackageManager.PERMISSION_DENIED, 0});
        idle();
        TextView bar = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.sdcard_permission_not_granted), bar.getText().toString());
    }

    /** Jobs 3, 4: no auto-connect when off; webOS pick, prompt until the TV accepts, connected; Connect again disconnects. */
    @Test
    public void webOSConnectsAfterPromptAndTogglesOff() {
        // The recent TV is set but auto-connect is off, so the TV's empty log at start shows that
        // no connect call was made.
        prefs().edit().putString("recent_device_id", "webos-tv-1").putBoolean("auto_connect", false).commit();
        MainActivity main = startMain();
        DeviceService tv = webOS();
        assertTrue(tv.log.isEmpty());
        shadowOf(app()).grantPermissions(SD);
        pick(main, tv);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // webOS pairing shows a prompt titled device_picker_pairing_title. App.sTV stays null
        // until the TV side accepts.
        assertEquals(main.getString(R.string.device_picker_pairing_title),
                ((TextView) prompt.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(App.sTV);
        tv.acceptPairing();
        idle();
        assertFalse(prompt.isShowing());
        assertSame(tv.device, App.sTV);
        assertTrue(tv.connected);
        assertEquals(R.drawable.connected, icon(main));
        assertEquals("webos-tv-1", App.sRecentDeviceId);
        // Any analytics hit with the category "Success connection" counts; the loop ORs across
        // every recorded hit.
        boolean event = false;
        for (Map<String, String> hit : GoogleAnalytics.getInstance(app()).hits) {
            event |= "Success connection".equals(hit.get("category"));
        }
        assertTrue(event);
        assertTrue(tv.log.containsAll(Arrays.asList("connectMouse", "subscribeMute",
                "subscribeVolume", "subscribe3DEnabled", "subscribeTextInputStatus")));
        assertNotNull(App.getTvState());
        // A mute change reported by the TV must reach App.getTvState through the mute subscription
        // logged above.
        tv.setMute(true, null);
        idle();
        assertTrue(App.getTvState().isMute());
        // The recent device id is written to preferences when the screen pauses, not at connect
        // time.
        main.onPause();
        assertEquals("webos-tv-1", prefs().getString("recent_device_id", null));

        // Connect while connected acts as a toggle: it disconnects, clears App.sTV and restores
        // the connect_0 icon.
        shadowOf(main).clickMenuItem(R.id.menu_main_connect);
        idle();
        assertNull(App.sTV);
        assertFalse(tv.connected);
        assertEquals(R.drawable.connect_0, icon(main));
    }

    /** Job 3: Netcast PIN typed in the dialog connects and is stored; a later connect sends the stored key. */
    @Test
    public void netcastPinStoredAndReused() {
        MainActivity main = startMain();
        DeviceService tv = netcast();
        shadowOf(app()).grantPermissions(SD);
        pick(main, tv);
        // Netcast asks for a typed code through PairingDialog rather than a TV-side prompt.
        Dialog pairing = ShadowDialog.getLatestDialog();
        assertTrue(pairing instanceof PairingDialog);
        String code = tv.code;
        typeCode(pairing, code);
        assertSame(tv.device, App.sTV);
        assertFalse(pairing.isShowing());
        // The accepted code is saved per device id, so the next connection can send it without
        // asking.
        assertEquals(code, DataService.getInstance(app()).getPairingKey("netcast-tv-1"));

        shadowOf(main).clickMenuItem(R.id.menu_main_connect);
        idle();
        assertNull(App.sTV);
        // The log is cleared so the next assertion sees only calls from the second connection.
        tv.log.clear();
        pick(main, tv);
        // No PairingDialog appears the second time, and the stored key goes out as "sendPairingKey
        // <code>".
        assertFalse(ShadowDialog.getLatestDialog() instanceof PairingDialog);
        assertTrue(tv.log.contains("sendPairingKey " + code));
        assertSame(tv.device, App.sTV);
        assertTrue(tv.connected);
    }

    /** Job 3: a wrong Netcast code fails the connection; the right one typed then connects. */
    @Test
    public void netcastWrongCodeFails() {
        MainActivity main = startMain();
        DeviceService tv = netcast();
        shadowOf(app()).grantPermissions(SD);
        pick(main, tv);
        Dialog pairing = ShadowDialog.getLatestDialog();
        String code = tv.code;
        // Picks a code guaranteed to differ from the TV's: "111111" when the real code is
        // "000000", otherwise "000000".
        typeCode(pairing, code.equals("000000") ? "111111" : "000000");
        assertNull(App.sTV);
        assertFalse(tv.connected);
        assertEquals(R.drawable.connect_0, icon(main));
        // The dialog stays usable after the failure, and typing the right code into it connects.
        typeCode(pairing, code);
        assertSame(tv.device, App.sTV);
    }

    /** Job 4: the recent TV connects by itself when discovery reports it (auto-connect on by default), to one screen after a recreate. */
    @Test
    public void autoConnectFollowsSetting() {
        // auto_connect is not written, so its default applies.
        prefs().edit().putString("recent_device_id", "webos-tv-1").commit();
        eulaAcceptedAndTutorialSeen();
        // recreate() builds a second MainActivity, so each screen's start triggers a connect call
        // for the recent TV.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        idle();
        // Once from the first screen, once from the recreated one: the first no longer listens.
        assertEquals(2, Collections.frequency(webOS().log, "connect"));
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        webOS().acceptPairing();
        idle();
        assertSame(webOS().device, App.sTV);
        // The icon is read from the recreated screen, the one still listening for the result.
        assertEquals(R.drawable.connected, icon(main));
        // Only the recent TV is contacted, and the Netcast TV receives no calls.
        assertTrue(netcast().log.isEmpty());
    }

    /** Job 11: Power (Wi-Fi) with a TV turns it off and disconnects (not without power control); without one and no MAC a toast says so. */
    @Test
    public void powerWifiOffOrNoMac() {
        MainActivity main = startMain();
        // With no TV connected and no MAC saved, the button only shows a toast and vibrates for
        // 100 ms.
        button(RemoteButton.Type.POWER_WIFI).performClick();
        idle();
        assertEquals(main.getString(R.string.mobile_tv_on_no_mac_is_set), ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(app().getVibrator()).getMilliseconds());

        DeviceService tv = connect(main, webOS());
        assertSame(tv.device, App.sTV);
        // With PowerControl reported missing, the click neither turns the TV off nor disconnects
        // it.
        tv.device.missing.add(PowerControl.class);
        button(RemoteButton.Type.POWER_WIFI).performClick();
        idle();
        assertTrue(tv.on);
        assertSame(tv.device, App.sTV);
        tv.device.missing.clear();
        // Once power control is available again, the TV is turned off and disconnected, and the
        // icon returns to connect_0.
        button(RemoteButton.Type.POWER_WIFI).performClick();
        idle();
        assertFalse(tv.on);
        assertFalse(tv.connected);
        assertNull(App.sTV);
        assertEquals(R.drawable.connect_0, icon(main));
    }

    /** Job 11: without a TV, Power (Wi-Fi) sends the Wake-on-LAN magic packet for the saved MAC to both addresses. */
    @Test
    public void powerWifiSendsMagicPacket() throws Exception {
        // The MAC is written in mixed case; the expected bytes below show that case does not
        // matter when it is parsed.
        prefs().edit().putString("mac_address", "0A:1b:2C:3d:4E:5f").commit();
        MainActivity main = startMain();
        // Runs AsyncTask work inline on the calling thread, so the packets are sent during the
        // click before receive is called.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (DatagramSocket socket = new DatagramSocket(null)) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 9));
            socket.setSoTimeout(5000);
            button(RemoteButton.Type.POWER_WIFI).performClick();
            idle();
            byte[] mac = {0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F};
            // Two packets must arrive at this socket.
            for (int n = 0; n < 2; n++) {
                DatagramPacket p = new DatagramPacket(new byte[200], 200);
                socket.receive(p);
                // A Wake-on-LAN magic packet is six 0xFF bytes followed by the MAC repeated
                // sixteen times: 6 + 16 × 6 = 102 bytes.
                assertEquals(102, p.getLength());
                byte[] b = p.getData();
                for (int i = 0; i < 6; i++) {
                    assertEquals((byte) 0xFF, b[i]);
                }
                // The MAC repeats from index 6. For example, index 100 gives (100 − 6) % 6 = 4, so
                // that byte must be mac[4], 0x4E.
                for (int i = 6; i < 102; i++) {
                    assertEquals(mac[(i - 6) % 6], b[i]);
                }
            }
        }
        assertEquals(main.getString(R.string.power_on_was_sent), ShadowToast.getTextOfLatestToast());
    }

    /** Job 11: Power (IR) sends the LG power pattern at 38 kHz through the phone's IR emitter. */
    @Test
    @Config(shadows = AppTestBase.ShadowIrEmitter.class)
    public void powerIrSendsPattern() {
        // ShadowIrEmitter keeps its fields in statics, so they are cleared to stop a value from an
        // earlier test passing here.
        ShadowIrEmitter.pattern = null;
        // The main layout is replaced by one holding a single button of type id 1, which is what
        // button(POWER_IR) then finds.
        startMain("{data:[{b:1,w:8,h:8,x:0,y:0,pl:0,pr:0,pt:0,pb:0}]}");
        button(RemoteButton.Type.POWER_IR).performClick();
        // Transmission is synchronous, so no idle is needed. The test checks the carrier, the
        // first two durations of the pattern and its length of 76 entries.
        assertEquals(38000, ShadowIrEmitter.frequency);
        assertEquals(9000, ShadowIrEmitter.pattern[0]);
        assertEquals(4500, ShadowIrEmitter.pattern[1]);
        assertEquals(76, ShadowIrEmitter.pattern.length);
    }
}
