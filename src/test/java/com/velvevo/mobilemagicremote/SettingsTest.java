/*
 * Robolectric tests that work the settings screen through clicks, seekbars and dialogs, then check
 * both its views and App's static settings fields. Those fields are shared state: a control writes
 * its field at once, pausing SettingsActivity writes them to the APP_SETTINGS preferences, and
 * App.loadSettings reads them back. The first test goes from MainActivity's menu to settings and
 * back to the main tabs. The second registers two shadow gyroscopes before loading settings.
 */
package com.velvevo.mobilemagicremote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvevo.mobilemagicremote.model.Layout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Joins the fifteen settings fields with single spaces in a fixed order, so one compare checks
     * them all; floats print as, for example, 30.0, and App.sGyroscope must not be null.
     */
    private static String state() {
        return App.sButtonsAlpha + " " + App.sUseGyroscope + " " + App.sGyroscope.getName() + " "
                + App.sGyroscopeSensitivity + " " + App.sUsePointerAcceleration + " " + App.sInvertXAxis
                + " " + App.sInvertYAxis + " " + App.sInvertWheel + " " + App.sAutoConnect + " "
                + App.sSoundOnClick + " " + App.sVibrateOnClick + " " + App.sWheelSensitivity + " "
                + App.sUseTouchAcceleration + " " + App.sTouchSensitivity + " " + App.sMacAddress;
    }

    /** Job 12: left / main / right layout choice sets ids and labels; saved on pause, the main screen follows. */
    @Test
    public void layoutChoiceReachesMainScreen() {
        eulaAcceptedAndTutorialSeen();
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // Under Robolectric, opening settings from the menu only records the intent, so the test
        // builds SettingsActivity itself from that intent.
        shadowOf(main).clickMenuItem(R.id.menu_main_settings);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
        mc.pause().stop();
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class, i).setup();
        SettingsActivity s = sc.get();
        // This test registers no gyroscope sensor, so the switch and the controls that depend on
        // it are expected to stay disabled.
        assertFalse(s.findViewById(R.id.sw_settings_use_gyroscope).isEnabled());
        assertFalse(s.findViewById(R.id.cb_settings_invert_x).isEnabled());
        int[] buttons = {R.id.btn_settings_select_left_layout, R.id.btn_settings_select_main_layout,
                R.id.btn_settings_select_right_layout};
        int[] labels = {R.id.tv_settings_left_layout, R.id.tv_settings_main_layout, R.id.tv_settings_right_layout};
        String[] was = {"TouchPad", "Main", "Playback"};
        String[] pick = {"Small", "Playback", "Main"};
        for (int k = 0; k < 3; k++) {
            assertEquals(was[k], text(s.findViewById(labels[k])));
            s.findViewById(buttons[k]).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ListView lv = d.findViewById(R.id.lvLayouts);
            int pos = 0;
            // Finds the chosen layout's position in the dialog list by its name.
            while (!((Layout) lv.getItemAtPosition(pos)).getName().equals(pick[k])) {
                pos++;
            }
            lv.performItemClick(null, pos, 0);
            assertFalse(d.isShowing());
            assertEquals(pick[k], text(s.findViewById(labels[k])));
        }
        // After the three picks, Small gives 0, Playback 3 and Main 1, so left, main and right
        // read "0 3 1".
        assertEquals("0 3 1", App.sLeftLayoutId + " " + App.sMainLayoutId + " " + App.sRightLayoutId);
        sc.pause().stop().destroy();
        // Back in MainActivity, idle runs the work posted to the main looper so the tabs are up to
        // date before they are read.
        mc.restart().resume();
        idle();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        for (int k = 0; k < 3; k++) {
            assertEquals(pick[k], tabs.getTabAt(k).getText().toString());
            assertEquals(pick[k], App.sLayouts[k].getName());
        }
    }

    /** Job 12: gyroscope switch / sensor choice, seekbars, checkboxes, MAC check; saved on pause, loaded at start. */
    @Test
    public void controlsWriteSettingsSavedAndLoaded() {
        // Two gyroscopes with different names are added before loadSettings, so the settings see
        // them and enable the gyroscope switch.
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        for (String name : new String[] {"Gyro A", "Gyro B"}) {
            Sensor g = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
            shadowOf(g).setName(name);
            shadowOf(sm).addSensor(g);
        }
        app().loadSettings();
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = sc.get();
        int[] dependent = {R.id.sb_settings_gyroscope_sensitivity, R.id.cb_settings_pointer_acceleration,
                R.id.cb_settings_invert_x, R.id.cb_settings_invert_y};
        TextView sw = (TextView) s.findViewById(R.id.sw_settings_use_gyroscope);
        assertTrue(sw.isEnabled());
        // Each round checks the field and the four dependent controls, then clicks: true, click,
        // false, click, true, click. The extra click after the loop turns the gyroscope back on,
        // which the expected state needs.
        for (boolean on : new boolean[] {true, false, true}) {
            assertEquals(on, App.sUseGyroscope);
            for (int id : dependent) {
                assertEquals(on, s.findViewById(id).isEnabled());
            }
            sw.performClick();
        }
        sw.performClick();
        // The other sensor sits at index 1 minus the default's position, so 0 gives 1 and 1 gives
        // 0.
        Sensor first = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE), other = App.sGyroscopes.get(1 - App.sGyroscopes.indexOf(first));
        assertEquals(first.getName(), text(s.findViewById(R.id.tv_settings_gyroscope)));
        s.findViewById(R.id.btn_settings_select_gyroscope).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, App.sGyroscopes.indexOf(other), 0);
        assertSame(other, App.sGyroscope);
        assertEquals(other.getName(), text(s.findViewById(R.id.tv_settings_gyroscope)));
        // Each row holds a seekbar, the label that shows its value and the progress to set; the
        // label must show the progress as is.
        int[][] bars = {{R.id.sb_settings_buttons_alpha, R.id.tv_settings_buttons_alpha_value, 200},
                {R.id.sb_settings_gyroscope_sensitivity, R.id.tv_settings_gyroscope_sensitivity, 30},
                {R.id.sb_settings_wheel_sensitivity, R.id.tv_settings_wheel_sensitivity, 40},
                {R.id.sb_settings_touch_sensitivity, R.id.tv_settings_touch_sensitivity, 70}};
        for (int[] bar : bars) {
            ((SeekBar) s.findViewById(bar[0])).setProgress(bar[2]);
            assertEquals("" + bar[2], text(s.findViewById(bar[1])));
        }
        for (int id : new int[] {R.id.cb_settings_pointer_acceleration, R.id.cb_settings_invert_x,
                R.id.cb_settings_invert_y, R.id.cb_settings_invert_wheel, R.id.cb_settings_auto_connect,
                R.id.cb_settings_play_sound_on_click, R.id.cb_settings_vibrate_on_click,
                R.id.cb_settings_use_touch_acceleration}) {
            s.findViewById(id).performClick();
        }
        String mac = "0A:1b:2C:3d:4E:5f";
        // A dash-separated address and one of only five groups are rejected with a toast, and the
        // dialog stays open. The mixed-case colon address is stored exactly as typed. Empty input
        // closes the dialog, keeps the stored address and shows no toast, hence the count of 2.
        String[] typed = {"0A-1b-2C-3d-4E-5f", "0A:1b:2C:3d:4E", mac, ""};
        for (int k = 0; k < 4; k++) {
            s.findViewById(R.id.btn_settings_change_mac).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.et_enter_mac_address_dialog)).setText(typed[k]);
            d.findViewById(R.id.btn_ok).performClick();
            assertEquals(k >= 2, !d.isShowing());
            assertEquals(k >= 2 ? mac : null, App.sMacAddress);
            d.dismiss();
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(s.getString(R.string.incorrect_mac_address), ShadowToast.getTextOfLatestToast());
        assertEquals(mac, text(s.findViewById(R.id.tv_settings_mac)));
        // Expected after the edits: alpha 200 as an int, sensitivities 30, 40 and 70 as floats,
        // the gyroscope on and set to the other sensor, and every checkbox flipped.
        String edited = "200 true " + other.getName() + " 30.0 false true true true false false false 40.0 false 70.0 " + mac;
        assertEquals(edited, state());
        // Pausing saves the settings; three keys are read back directly, with the gyroscope stored
        // by name.
        sc.pause();
        SharedPreferences p = app().getSharedPreferences("APP_SETTINGS", 0);
        assertEquals(mac + " " + other.getName() + " 200", p.getString("mac_address", null) + " "
                + p.getString("gyroscope", null) + " " + p.getInt("buttons_alpha", 0));
        // Overwrites four fields so that only a reload from the preferences can restore the
        // expected string, with the gyroscope matched again by its saved name.
        App.sMacAddress = null;
        App.sGyroscope = first;
        App.sButtonsAlpha = 0;
        App.sInvertXAxis = false;
        app().loadSettings();
        assertEquals(edited, state());
    }
}
