/*
 * Makes a view act like a held key. On touch-down it clicks once at once, and after 500 ms it
 * starts calling the click listener every 50 ms. It stops on release or cancel. A single Handler
 * on the creating thread runs the repeating Runnable, and mView remembers which view is held.
 */
package com.velvevo.mobilemagicremote.listener;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

public class RepeatListener implements View.OnTouchListener {
  private Handler mHandler = new Handler();
  private View.OnClickListener mClickListener;
  private View mView;
  private Runnable mRunnable =
      new Runnable() {
        @Override
        public void run() {
          // The runnable reposts itself before clicking, so it keeps firing until ACTION_UP or
          // ACTION_CANCEL removes it.
          mHandler.postDelayed(this, 50);
          mClickListener.onClick(mView);
        }
      };

  public RepeatListener(View.OnClickListener clickListener) {
    // A null listener is rejected here, so the runnable and onTouch can call it without a check.
    if (clickListener == null) throw new IllegalArgumentException("There is no ClickListener");
    mClickListener = clickListener;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        view.playSoundEffect(SoundEffectConstants.CLICK);
        // Any pending repeat is removed before a new one is posted, so a second touch-down cannot
        // start two repeat chains.
        mHandler.removeCallbacks(mRunnable);
        // first delay
        mHandler.postDelayed(mRunnable, 500);

        mView = view;
        mView.setPressed(true);

        // perform at once
        mClickListener.onClick(view);

        return true;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mHandler.removeCallbacks(mRunnable);
        mView.setPressed(false);
	    mView = null;
        return true;
    }
    // Other actions, such as ACTION_MOVE, return false and leave any running repeat untouched.
    return false;
  }
}
