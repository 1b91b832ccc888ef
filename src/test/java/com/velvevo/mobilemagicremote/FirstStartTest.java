/*
 * Tests the first start and the app's other screens. It covers the layouts and tabs, EULA
 * acceptance and refusal, the one-time tutorial, the tutorial pager with its dots and buttons, the
 * main pager ignoring swipes, and each main menu item with the FAQ, About and OSS notice screens.
 * Started activities are captured by Robolectric and launched by hand with the captured intent.
 * Results are fed back to the main screen with receiveResult, so the order of start, result and
 * pause/resume follows the app's own flow.
 */
package com.velvevo.mobilemagicremote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevo.mobilemagicremote.component.ViewPagerNoSwipes;
import com.velvevo.mobilemagicremote.model.Layout;
import com.velvevo.mobilemagicremote.service.DataService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FirstStartTest extends AppTestBase {

    private SharedPreferences prefs() {
        return app().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Returns the last URL loaded into the WebView with this id.
     */
    private static String url(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /**
     * Takes the next captured start and checks its target class. Each call consumes one start, so
     * a second call returns the following one or null.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Starts the EULA the main screen asked for and clicks one of its buttons; returns the result. */
    private Intent eula(MainActivity main, int button) {
        // Both buttons finish with RESULT_OK; only the EULAAccepted extra tells acceptance from
        // refusal.
        Intent req = next(main, EULAActivity.class);
        EULAActivity eula = Robolectric.buildActivity(EULAActivity.class, req).setup().get();
        assertEquals("file:///android_asset/lic.html", url(eula, R.id.wvLicense));
        eula.findViewById(button).performClick();
        assertTrue(eula.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
        Intent result = shadowOf(eula).getResultIntent();
        // Hands the EULA result to the main screen as its activity result.
        shadowOf(main).receiveResult(req, Activity.RESULT_OK, result);
        return result;
    }

    /** Job 1: layouts and tabs, EULA accept stores the version flag, then the tutorial once. */
    @Test
    public void firstStartAcceptsEulaThenShowsTutorialOnce() {
        // No preferences are set, so the main screen asks for the EULA on this start.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        idle();
        List<String> names = new ArrayList<>();
        for (Layout l : DataService.getInstance(app()).getLayouts()) {
            names.add(l.getName());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Main", "TouchPad", "Playback", "Small")));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // Tabs and App.sLayouts share this order, and the pager opens on the middle page, Main, at
        // index 1.
        String[] expected = {"TouchPad", "Main", "Playback"};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], App.sLayouts[i].getName());
            assertEquals(expected[i], tabs.getTabAt(i).getText().toString());
        }
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        assertTrue(eula(main, R.id.btnLicAccept).getBooleanExtra("EULAAccepted", false));
        // The acceptance flag is keyed by the app version.
        assertTrue(prefs().getBoolean("eula_2.3", false));
        assertFalse(main.isFinishing());
        // The tutorial starts on the resume after the EULA is accepted, and only one start is
        // queued.
        c.pause().resume();
        Intent tut = next(main, TutorialActivity.class);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(tut, Activity.RESULT_CANCELED, null);
        // After the tutorial returns, even as RESULT_CANCELED, a later resume starts nothing.
        c.pause().resume();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 1 rules: an older version's acceptance asks again; Decline or Back closes the app. */
    @Test
    public void declinedOrDismissedEulaClosesApp() {
        // An acceptance stored for another version does not count, so the EULA is asked for again.
        prefs().edit().putBoolean("eula_2.2", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(eula(main, R.id.btnLicDecline).getBooleanExtra("EULAAccepted", true));
        assertFalse(prefs().contains("eula_2.3"));
        assertTrue(main.isFinishing());
        // RESULT_CANCELED, as from Back, also finishes the main screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(again).receiveResult(next(again, EULAActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(again.isFinishing());
    }

    /**
     * The pager keeps neighbouring pages alive, so several fragments exist at once. The shown one
     * is found by matching its "position" argument to the current item; null entries from the
     * fragment manager are skipped.
     */
    private static View page(BaseTutorialActivity a) {
        int cur = ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getArguments().getInt("position") == cur) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + cur);
    }

    /**
     * Checks the shown page's title, text and image, that there are n dots, and that only the dot
     * at the current index uses R.drawable.dot while the rest use dot_gray.
     */
    private static void assertPage(BaseTutorialActivity a, int title, int text, int image, int n) {
        View p = page(a);
        assertEquals(a.getString(title), ((TextView) p.findViewById(R.id.tut_title)).getText().toString());
        assertEquals(a.getString(text), ((TextView) p.findViewById(R.id.tut_text)).getText().toString());
        ImageView img = (ImageView) p.findViewById(R.id.tut_image);
        assertEquals(image, shadowOf(img.getDrawable()).getCreatedFromResId());
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.viewPagerCountDots);
        assertEquals(n, dots.getChildCount());
        int cur = ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
        for (int i = 0; i < n; i++) {
            int d = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == cur ? R.drawable.dot : R.drawable.dot_gray, d);
        }
    }

    /** Job 2: pages with title, text, image and dots; Next/Finish/Skip; Back steps back, then closes. */
    @Test
    public void tutorialsPageForwardAndBack() {
        // The main tutorial has 8 pages.
        TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        Button nextBtn = (Button) t.findViewById(R.id.tut_next);
        assertPage(t, R.string.tut_welcome_header, R.string.tut_welcome, R.drawable.tut_1, 8);
        nextBtn.performClick();
        idle();
        assertPage(t, R.string.tut_network_title, R.string.tut_lan, R.drawable.tut_lan, 8);
        assertEquals("Next", nextBtn.getText().toString());
        // Back on a page other than the first steps one page back instead of closing.
        t.onBackPressed();
        idle();
        assertPage(t, R.string.tut_welcome_header, R.string.tut_welcome, R.drawable.tut_1, 8);
        // Seven clicks from page 0 reach the last page, index 7, where the button reads "Finish".
        for (int i = 0; i < 7; i++) {
            nextBtn.performClick();
        }
        idle();
        assertPage(t, R.string.tut_touch_panel_title, R.string.tut_touch_panel, R.drawable.tut_use_touch, 8);
        assertEquals("Finish", nextBtn.getText().toString());
        assertFalse(t.isFinishing());
        // Finish closes the tutorial.
        nextBtn.performClick();
        assertTrue(t.isFinishing());

        TutorialActivity s = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        s.findViewById(R.id.tut_skip).performClick();
        assertTrue(s.isFinishing());

        // The layout editor opens its own tutorial from its menu.
        LayoutEditorActivity editor = Robolectric.buildActivity(LayoutEditorActivity.class).setup().get();
        shadowOf(editor).clickMenuItem(R.id.menu_layout_tutorial);
        Intent i = next(editor, LayoutEditorTutorialActivity.class);
        LayoutEditorTutorialActivity e = Robolectric.buildActivity(LayoutEditorTutorialActivity.class, i).setup().get();
        idle();
        // The editor tutorial has 9 pages.
        assertPage(e, R.string.layout_tut_what_is_it, R.string.layout_tut_about_editor, R.drawable.layout_tut_about, 9);
        e.findViewById(R.id.tut_next).performClick();
        // One Back from page 1 returns to page 0; the next Back closes the tutorial.
        e.onBackPressed();
        assertFalse(e.isFinishing());
        e.onBackPressed();
        assertTrue(e.isFinishing());
    }

    /**
     * Sends a down, ten evenly spaced moves 10 ms apart and an up at 110 ms. For example, with a
     * width of 1000 from 900 to 50, each move goes 85 px left.
     */
    private static void drag(View v, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /** Job 1 pager: a swipe does not change the page, the tabs do. */
    @Test
    public void pagerIgnoresSwipesButFollowsTabs() {
        MainActivity main = startMain();
        ViewPagerNoSwipes pager = (ViewPagerNoSwipes) main.findViewById(R.id.container);
        int w = pager.getWidth();
        assertTrue(w > 0);
        // A full left swipe followed by a full right swipe would move the pager if it handled
        // touches; it stays on page 1.
        drag(pager, w * 0.9f, w * 0.05f, pager.getHeight() / 2f);
        drag(pager, w * 0.05f, w * 0.9f, pager.getHeight() / 2f);
        assertEquals(1, pager.getCurrentItem());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Selecting a tab moves the pager at once, without idling.
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());
    }

    /** Job 16 and the main menu: each item opens its screen; FAQ, About, feedback mail, OSS notice. */
    @Test
    public void menuFaqAboutAndOssNotice() {
        MainActivity main = startMain();
        // Items and screens are paired by index, and each click must be handled and start the
        // matching screen.
        int[] items = {R.id.menu_main_settings, R.id.menu_main_layout_editor, R.id.menu_main_tutorial,
                R.id.menu_main_faq, R.id.menu_main_about};
        Class<?>[] screens = {SettingsActivity.class, LayoutEditorActivity.class, TutorialActivity.class,
                FAQActivity.class, AboutActivity.class};
        Intent[] opened = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            opened[i] = next(main, screens[i]);
        }
        // opened[3] is the FAQ intent and opened[4] the About intent, in the order of the arrays
        // above.
        FAQActivity f = Robolectric.buildActivity(FAQActivity.class, opened[3]).setup().get();
        assertEquals("file:///android_asset/faq.html", url(f, R.id.faqWebView));

        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, opened[4]).setup().get();
        assertEquals("Version 2.3", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
        a.findViewById(R.id.btnSendFeedback).performClick();
        // Feedback is sent through a chooser wrapping an ACTION_SENDTO mailto intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body carries the phone's model, manufacturer, Android release and the app
        // version.
        assertTrue(body, body.contains("Device model: " + Build.MODEL)
                && body.contains("Device manufacturer: " + Build.MANUFACTURER)
                && body.contains("SW version: " + Build.VERSION.RELEASE) && body.contains("App version: 2.3"));
        a.findViewById(R.id.btnShowOSSNotice).performClick();
        Intent oss = next(a, OSSNoticeActivity.class);
        OSSNoticeActivity o = Robolectric.buildActivity(OSSNoticeActivity.class, oss).setup().get();
        assertEquals("file:///android_asset/OSSNotice.html", url(o, R.id.ossWebView));
    }
}
