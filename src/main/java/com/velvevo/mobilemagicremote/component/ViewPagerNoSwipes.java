package com.velvevo.mobilemagicremote.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager that ignores swipes, so strokes on the touch panel and the wheel reach the buttons; the
 * tabs still switch pages.
 */
public class ViewPagerNoSwipes extends ViewPager {

    public ViewPagerNoSwipes(Context context) {
        super(context);
    }

    public ViewPagerNoSwipes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never intercepting leaves every stroke to the child views, such as the touch panel and the
     * wheel.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Declining touches that no child took means no drag ever moves the page; setCurrentItem, as
     * the tabs call it, still does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
