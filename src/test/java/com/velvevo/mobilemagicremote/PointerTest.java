/*
 * Checks pointer control: the touch panel, the Click and Wheel buttons and the gyroscope turn
 * gestures into move, click and scroll calls, which the connected DeviceService records in its
 * log. Sensitivity and invert settings are written to the APP_SETTINGS preferences before the main
 * screen starts, so that it reads them.
 */
package com.velvevo.mobilemagicremote;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.connectsdk.service.DeviceService;
import com.velvevo.mobilemagicremote.component.RemoteButton.Type;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class PointerTest extends AppTestBase {

    /**
     * Connects a webOS TV to a newly started main screen, then clears the log so that connection
     * traffic stays out of the assertions.
     */
    private DeviceService start() {
        DeviceService tv = connect(startMain(), webOS());
        tv.log.clear();
        return tv;
    }

    /** Job 10: touch panel moves (acceleration 1.4, sensitivity/20, sub-1 moves add up), tap clicks, hold drags. */
    @Test
    public void touchPanelMovesClicksAndDrags() throws Exception {
        app().getSharedPreferences("APP_SETTINGS", 0).edit().putFloat("touch_sensitivity", 40).commit();
        DeviceService tv = start();
        View p = button(Type.TOUCH_PANEL);
        touch(p, ACTION_DOWN, 100, 100);
        // With sensitivity 40 the move of 20 px right and 5 px up is logged as 132 and −20, which
        // matches each distance raised to 1.4 (66.3 and 9.5), rounded to 66 and 10, then
        // multiplied by 40/20 = 2.
        touch(p, ACTION_MOVE, 120, 95);
        // The half-pixel move sends nothing; with the next half pixel the sum reaches 1,1, which
        // is logged as 2,2.
        touch(p, ACTION_MOVE, 120.5f, 95.5f);
        touch(p, ACTION_MOVE, 121, 96);
        touch(p, ACTION_UP, 121, 96);
        assertEquals("[move 132.0 -20.0 false, move 2.0 2.0 false]", tv.log.toString());
        tv.log.clear();
        // A 10 px move followed by release still counts as a tap: only a click is logged, with no
        // move.
        touch(p, ACTION_DOWN, 50, 50);
        touch(p, ACTION_MOVE, 60, 50);
        touch(p, ACTION_UP, 60, 50);
        assertEquals("[click]", tv.log.toString());
        tv.log.clear();
        touch(p, ACTION_DOWN, 50, 50);
        // Holding still for 450 ms before moving switches on drag mode, so even a 2 px move is
        // sent, as 6,6 with the drag flag set.
        Thread.sleep(450);
        touch(p, ACTION_MOVE, 52, 52);
        assertTrue(App.sIsDrag);
        touch(p, ACTION_MOVE, 50, 50);
        // Release clears App.sIsDrag and ends with one more move sent without the drag flag.
        touch(p, ACTION_UP, 50, 50);
        assertEquals("[move 6.0 6.0 true, move -6.0 -6.0 true, move 1.0 1.0 false]", tv.log.toString());
        assertFalse(App.sIsDrag);
    }

    /** Job 10: Click button taps vs drags, Wheel (sensitivity, accumulation, invert), gyroscope moves. */
    @Test
    public void clickWheelAndGyroscope() throws Exception {
        app().getSharedPreferences("APP_SETTINGS", 0).edit().putFloat("wheel_sensitivity", 50)
                .putBoolean("invert_wheel", true).putFloat("gyroscope_sensitivity", 20)
                .putBoolean("invert_x_axis", true).commit();
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope sensor is registered before the main screen starts, so the sensor manager
        // already lists it when the app starts.
        Sensor g = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sm).addSensor(g);
        DeviceService tv = start();
        View c = button(Type.CLICK);
        touch(c, ACTION_DOWN, 10, 10);
        touch(c, ACTION_UP, 10, 10);
        // An 11 px move on the Click button cancels the tap, so only the first press is logged as
        // a click.
        touch(c, ACTION_DOWN, 10, 10);
        touch(c, ACTION_MOVE, 21, 10);
        touch(c, ACTION_UP, 21, 10);
        assertEquals("[click]", tv.log.toString());
        View w = button(Type.WHEEL);
        // Wheel at sensitivity 50 with invert on: moving down 4 px gives scroll −2, then the next
        // three 1 px steps are held back until together they give −1.5, which fits a factor of
        // 0.5.
        for (float y : new float[] {100, 104, 105, 106, 107}) {
            touch(w, y == 100 ? ACTION_DOWN : ACTION_MOVE, 0, y);
        }
        touch(w, ACTION_UP, 0, 107);
        // Clearing App.sInvertWheel takes effect without a restart and flips the sign, so 3 px
        // down gives +1.5.
        App.sInvertWheel = false;
        touch(w, ACTION_DOWN, 0, 100);
        touch(w, ACTION_MOVE, 0, 103);
        assertEquals("[click, scroll 0.0 -2.0, scroll 0.0 -1.5, scroll 0.0 1.5]", tv.log.toString());
        tv.log.clear();
        // A first gyroscope reading sends nothing, while the same reading 110 ms later is logged
        // as move 32,−18.
        gyro(sm, g, 1, 1);
        assertEquals("[]", tv.log.toString());
        Thread.sleep(110);
        gyro(sm, g, 1, 1);
        // Holding the Click button and moving it 11 px starts a drag, so the next gyroscope move
        // carries the drag flag; the x rate drives the vertical axis, with −1 giving +18 where 1
        // gave −18, and a z of 0 gives no horizontal move.
        touch(c, ACTION_DOWN, 10, 10);
        touch(c, ACTION_MOVE, 21, 10);
        Thread.sleep(110);
        gyro(sm, g, -1, 0);
        touch(c, ACTION_UP, 21, 10);
        assertEquals("[move 32.0 -18.0 false, move 0.0 18.0 true]", tv.log.toString());
    }

    private static void gyro(SensorManager sm, Sensor g, float x, float z) {
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(g).setValues(new float[] {x, 0, z}).build());
    }
}
