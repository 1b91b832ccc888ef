/*
 * Provides an eight-page tutorial to BaseTutorialActivity as three arrays of titles, body texts
 * and images. The constructor passes all three to the base class, and onCreate adds the screen
 * title.
 */
package com.velvevo.mobilemagicremote;

import android.os.Bundle;

public class TutorialActivity extends BaseTutorialActivity {
    /**
     * The three arrays are matched by index: entry i of titles, texts and images together form
     * page i. They must stay the same length and in the same order.
     */
    private static final int[] sTitles = new int[]{
            R.string.tut_welcome_header,
            R.string.tut_network_title,
            R.string.tut_connected_apps,
            R.string.tut_connect_to_tv,
            R.string.tut_select_tv,
            R.string.tut_connection_confirm,
            R.string.tut_done,
            R.string.tut_touch_panel_title
    };

    private static final int[] sTexts = new int[]{
            R.string.tut_welcome,
            R.string.tut_lan,
            R.string.tut_connected_app,
            R.string.tut_run_app,
            R.string.tut_select_device,
            R.string.tut_confirm_pairing,
            R.string.tut_finish,
            R.string.tut_touch_panel
    };

    private static int[] sImages = new int[] {
            R.drawable.tut_1,
            R.drawable.tut_lan,
            R.drawable.tut_connect_apps,
            R.drawable.tut_tap_connect,
            R.drawable.tut_select_tv,
            R.drawable.tut_connection_request,
            R.drawable.tut_use,
            R.drawable.tut_use_touch,
    };

    /**
     * The content is handed over at construction time, before any lifecycle method runs on this
     * activity.
     */
    public TutorialActivity() {
        setContentData(sTitles, sTexts, sImages);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getString only after super.onCreate has run.
        setTitle(getString(R.string.tut_title));
    }

}
