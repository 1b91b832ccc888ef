/*
 * Runs a paged tutorial. A subclass supplies parallel arrays of title, text and image resource
 * ids, and onCreate builds a ViewPager, a row of page dots, and Next and Skip buttons. The
 * ViewPager's adapter creates one TutorialFragment per position. The page count comes from the
 * texts array, so setContentData must run before super.onCreate builds the dots. Changing page
 * recolours the dots and turns Next into Finish on the last page. Next on the last page and Skip
 * both close the activity, and Back steps to the previous page until the first.
 */
package com.velvevo.mobilemagicremote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Abstract class which helps to show tutorial
 */
public abstract class BaseTutorialActivity extends BaseActivity {
    private static final String TAG = BaseTutorialActivity.class.getSimpleName();

    /* Titles, texts and images resource ids for each screen */
    private int[] mTitles;
    private int[] mTexts;
    private int[] mImages;

    /**
     * Animation core
     **/
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    private Button mButtonNext;
    private Button mButtonSkip;

    private LinearLayout mDotsLayout;
    private ImageView[] mDots;
    private int mDotsCount;

    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * All three arrays are indexed by page position. Titles and images must be at least as long as
     * texts, which sets the page count.
     */
    public void setContentData(int[] titles, int[] texts, int[] images) {
        mTitles = titles;
        mTexts = texts;
        mImages = images;
    }

    public int getPagesCount() {
        // Zero until setContentData has been called with a non-null texts array.
        return (mTexts != null) ? mTexts.length : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);

        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "pageSelected " + position);
                // Only the selected dot is drawn full and the rest go gray. With 3 pages,
                // selecting position 2 also switches the button to the finish label.
                for (int i = 0; i < mDotsCount; i++) {
                    mDots[i].setImageResource((i == position) ? R.drawable.dot : R.drawable.dot_gray);
                }
                mButtonNext.setText((position == (getPagesCount() - 1)) ? getString(R.string.tut_finish_button) : getString(R.string.tut_next));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mPager.addOnPageChangeListener(mOnPageChangeListener);


        mDotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        // The dot count is read once here, so content set later does not change the number of
        // dots.
        mDotsCount = mPagerAdapter.getCount();
        mDots = new ImageView[mDotsCount];

        for (int i = 0; i < mDotsCount; i++) {
            mDots[i] = new ImageView(this);
            mDots[i].setPadding(3, 0, 3, 0);
            mDots[i].setImageResource(R.drawable.dot_gray);

            mDotsLayout.addView(mDots[i]);
        }

        // The first dot is highlighted by hand because onPageSelected does not fire for the
        // initial page.
        mDots[0].setImageResource(R.drawable.dot);

        mButtonNext = (Button) findViewById(R.id.tut_next);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 pages, Next at index 1 moves to 2. At index 2, 2 + 1 equals 3, so the
                // activity finishes.
                if ((mPager.getCurrentItem() + 1) != getPagesCount()) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                } else {
                    finish();
                }
            }
        });


        mButtonSkip = (Button) findViewById(R.id.tut_skip);
        mButtonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }


    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "getItem: " + position);
            // FragmentStatePagerAdapter calls this each time a page's fragment must be created, so
            // strings are resolved from their ids at that moment.
            return TutorialFragment.newInstance(position, getString(mTitles[position]), getString(mTexts[position]), mImages[position]);
        }


        @Override
        public int getCount() {
            return getPagesCount();
        }
    }

}
