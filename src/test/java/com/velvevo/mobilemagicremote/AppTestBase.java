package com.velvevo.mobilemagicremote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.velvevo.mobilemagicremote.component.RemoteButton;
import com.velvevo.mobilemagicremote.model.Layout;
import com.velvevo.mobilemagicremote.service.DataService;
import com.velvevo.mobilemagicremote.service.IRService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as it is joined: App, then MainActivity, with the stand-in TVs from stubs/.
 * The app keeps process-wide singletons; each test starts without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs what is queued on the main looper. Many steps post their effects, so an assert that
     * follows such a step needs this call first.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dispatches one touch event to the view, then runs what it posted. */
    protected static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        idle();
    }

    /**
     * Static state lives on between tests in one process. Without this reset, a later test would
     * start with a connected TV, a drag flag left on, or service instances built for an earlier
     * test's application.
     */
    @After
    public void dropSingletons() {
        App.sTV = null;
        App.sIsDrag = false;
        ReflectionHelpers.setStaticField(DataService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(IRService.class, "sInstance", null);
    }

    /** Marks the EULA of this version accepted and the tutorial seen, as their screens store it. */
    protected void eulaAcceptedAndTutorialSeen() {
        // commit() writes synchronously, so both flags are stored before the activity reads them
        // on start.
        app().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).edit()
                .putBoolean("eula_" + app().getAppVersion(), true).putBoolean("tutorial", true).commit();
    }

    protected MainActivity startMain() {
        return startMain(null);
    }

    /**
     * Starts the main screen; with buttons given (e.g. "{data:[{b:3,w:8,h:8,x:0,y:0,pl:0,pr:0,
     * pt:0,pb:0}]}"), a user layout of them is saved first and chosen as the main layout.
     */
    protected MainActivity startMain(String buttons) {
        eulaAcceptedAndTutorialSeen();
        if (buttons != null) {
            // The two 40s are the layout's width and height, i.e. its columns and rows.
            int id = DataService.getInstance(app()).addLayout("Test", 40, 40, buttons);
            app().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).edit()
                    .putInt("main_layout_id4", id).commit();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected static DeviceService webOS() {
        return DiscoveryManager.getInstance().webOS;
    }

    protected static DeviceService netcast() {
        return DiscoveryManager.getInstance().netcast;
    }

    /** Menu Connect, the device picker, then pairing as the TV's user and the app's user do it. */
    protected DeviceService connect(MainActivity main, DeviceService tv) {
        // Connect requests storage permissions before anything else; with them granted, the click
        // goes straight to the device picker.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.menu_main_connect);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picker rows follow the order of getDevices(), so a device's index there is its row
        // position.
        picker.getListView().performItemClick(null,
                DiscoveryManager.getInstance().getDevices().indexOf(tv.device), 0);
        idle();
        // FIRST_SCREEN pairing is confirmed on the TV. Other types are typed into the app's
        // dialog, and only when the TV has a code; with a null code nothing is typed.
        if (tv.pairingType == DeviceService.PairingType.FIRST_SCREEN) {
            tv.acceptPairing();
        } else if (tv.code != null) {
            Dialog pairing = ShadowDialog.getLatestDialog();
            ((EditText) pairing.findViewById(R.id.pairingKeyEditText)).setText(tv.code);
            pairing.findViewById(R.id.btnOk).performClick();
        }
        idle();
        return tv;
    }

    /** The buttons of this type that the main screen shows, across its three pages. */
    protected static List<RemoteButton> buttons(RemoteButton.Type type) {
        List<RemoteButton> found = new ArrayList<>();
        for (Layout layout : App.sLayouts) {
            for (RemoteButton b : layout.getButtons()) {
                // A non-null parent keeps only buttons placed on a shown page. Buttons from
                // layouts that were never inflated are skipped.
                if (b.getType() == type && b.getParent() != null) {
                    found.add(b);
                }
            }
        }
        return found;
    }

    protected static RemoteButton button(RemoteButton.Type type) {
        // Throws IndexOutOfBoundsException when no button of this type is shown.
        return buttons(type).get(0);
    }

    /** The phone's IR emitter (Robolectric has no shadow for it): records what it transmits. */
    @Implements(ConsumerIrManager.class)
    public static class ShadowIrEmitter {
        /**
         * Static so a test can read them after the call. They keep only the last transmit, so
         * tests reset them before use.
         */
        public static int frequency;
        public static int[] pattern;

        /**
         * Replaces the real constructor; nothing is set up.
         */
        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected boolean hasIrEmitter() {
            // Reporting an emitter lets the app's IR path actually transmit.
            return true;
        }

        @Implementation
        protected void transmit(int carrierFrequency, int[] pattern) {
            ShadowIrEmitter.frequency = carrierFrequency;
            ShadowIrEmitter.pattern = pattern;
        }
    }
}
