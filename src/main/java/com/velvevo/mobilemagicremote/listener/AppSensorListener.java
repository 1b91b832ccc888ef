/*
 * Turns gyroscope readings into pointer moves on the remote mouse obtained from App. Each event
 * scales the z and x angular rates by the milliseconds since the previous event and zeroes tiny
 * values. Depending on App settings, it then applies a power curve, sensitivity scaling and axis
 * inversion. A move is sent only when one axis exceeds 1 and the mouse is connected, and mEnd
 * carries the timestamp from one event to the next.
 */
package com.velvevo.mobilemagicremote.listener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.connectsdk.service.capability.MouseControl;
import com.velvevo.mobilemagicremote.App;

public class AppSensorListener implements SensorEventListener {

  private long mStart;
  private long mEnd;
  private long mDt;
  private float mDx;
  private float mDy;
  private static final String TAG = "Sensor";
  public MouseControl mouse = null;
  private boolean mXPositive;
  private boolean mYPositive;

  public AppSensorListener() {}

  @Override
  public void onSensorChanged(final SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
      mStart = System.currentTimeMillis();
      // On the first event mEnd is 0, so mDt stays 0 and both deltas become 0; no move is sent.
      if (mEnd != 0) mDt = mStart - mEnd;

      // A gap over 100 ms, such as after a pause, is replaced by 20 ms so a stale interval cannot
      // produce a large jump.
      if (mDt > 100) mDt = 20;

      // Rotation about z drives horizontal motion and rotation about x drives vertical motion. For
      // example, a z rate of 1.0 with mDt 20 gives mDx = -1.0 * 20 * 0.5 = -10.
      mDx = -event.values[2] * mDt * 0.5f;
      mDy = -event.values[0] * mDt * 0.3f;

      if (Math.abs(mDx) < 0.1f) {
        mDx = 0.0f;
      }

      if (Math.abs(mDy) < 0.1f) {
        mDy = 0.0f;
      }

      if (App.sUsePointerAcceleration) {
        mXPositive = (mDx > 0.000001f);
        mYPositive = (mDy > 0.000001f);

        // The curve grows larger moves faster: |-10|^1.2 is about 15.85, which rounds to 16, and
        // the sign restored below gives -16.
        mDx = Math.round(Math.pow(Math.abs(mDx), 1.2f));
        mDy = Math.round(Math.pow(Math.abs(mDy), 1.2f));

        mDx = (mXPositive ? mDx : -mDx);
        mDy = (mYPositive ? mDy : -mDy);
      }

      mDx *= App.sGyroscopeSensitivity * 0.1f;
      mDy *= App.sGyroscopeSensitivity * 0.1f;

      if (mouse == null) mouse = App.getMouse();

      if (App.sInvertXAxis) mDx = -mDx;
      if (App.sInvertYAxis) mDy = -mDy;

      // The threshold is applied after sensitivity scaling, so a low sensitivity can hold small
      // motions below 1 and suppress them.
      if ((Math.abs(mDx) > 1) || (Math.abs(mDy) > 1)) {
        if ((mouse != null) && (mouse.isMouseConnected())) mouse.move(mDx, mDy, App.sIsDrag);
      }
      mEnd = mStart;
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    Log.d(TAG, "onAccuracyChanged: " + accuracy);
  }
}
