/*
 * Checks that remote-key buttons, volume repeat, mute and 3D, the channel and app lists and the
 * keyboard dialog reach a connected DeviceService and update App's TV state. Each test builds one
 * layout holding every button type in ALL, starts the main screen with it and connects a TV object
 * whose fields and log the assertions read. Background AsyncTask work goes to a paused executor,
 * so list dialogs only fill after list() or an explicit bg.runAll(), which lets a test act between
 * a request and its result. The IR emitter is replaced by a shadow for the whole class.
 */
package com.velvevo.mobilemagicremote;

import static com.velvevo.mobilemagicremote.component.RemoteButton.Type.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.DeviceService;
import com.sun.net.httpserver.HttpServer;
import com.velvevo.mobilemagicremote.component.RemoteButton;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = AppTestBase.ShadowIrEmitter.class)
public class RemoteKeysTest extends AppTestBase {
    /**
     * Twenty-nine types, in the order used both for placement and for the key loop; the first 20
     * end at INPUT.
     */
    private static final RemoteButton.Type[] ALL = {OK, HOME, BACK, UP, DOWN, LEFT, RIGHT, RED, GREEN,
            BLUE, YELLOW, PLAY, PAUSE, STOP, MENU, EXIT, RECORD, FAST_FORWARD, REWIND, INPUT,
            VOLUME_UP, VOLUME_DOWN, MUTE, _3D, CHANNEL_UP, CHANNEL_DOWN, CHANNEL, APPS, KEYBOARD};
    private MainActivity main;
    private final PausedExecutorService bg = new PausedExecutorService();

    private DeviceService start(DeviceService tv) {
        // Each type becomes a 4 by 4 button, ten to a row: index i goes to x = i % 10 × 4 and y =
        // i / 10 × 4, so _3D at index 23 sits at 12,8.
        StringBuilder b = new StringBuilder("{data:[");
        for (int i = 0; i < ALL.length; i++) {
            b.append(i > 0 ? "," : "").append("{b:").append(ALL[i].getId()).append(",w:4,h:4,x:")
                    .append(i % 10 * 4).append(",y:").append(i / 10 * 4).append(",pl:0,pr:0,pt:0,pb:0}");
        }
        // The executor is set before the main screen starts, so tasks queued from then on wait for
        // bg.runAll().
        ShadowPausedAsyncTask.overrideExecutor(bg);
        main = startMain(b.append("]}").toString());
        return connect(main, tv);
    }

    private static void click(RemoteButton.Type type) {
        button(type).performClick();
        idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to five seconds, idling the main looper before each check so that results
        // posted from other threads are handled; fails with "timed out" once the deadline passes.
        long end = System.currentTimeMillis() + 5000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private ListView list(String tag, int id) {
        // Advances the main looper by 100 ms for delayed work, runs every queued background task,
        // then idles again so their results reach the dialog before its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        bg.runAll();
        idle();
        return (ListView) dialog(tag).findViewById(id);
    }

    private Dialog dialog(String tag) {
        // Looks the dialog up by its fragment tag; a tag with no fragment ends in a
        // NullPointerException.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String rows(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Row views are built from the adapter with no recycled view, so the text follows the
            // current sort order whether or not the list has laid out again.
            View v = lv.getAdapter().getView(i, null, lv);
            r.add(text(v, R.id.itemNumber) + " " + text(v, R.id.itemTitle) + " (" + text(v, R.id.itemSubTitle) + ")");
        }
        return r.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Vibrator vibrator() {
        return (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Job 5: every key button reaches the TV; vibration (100 ms) and click sound on by default. */
    @Test
    public void keysReachTv() {
        DeviceService tv = start(webOS());
        // Only the first 20 types are pressed; the last three use their own calls rather than key
        // codes, so tv.keys stops at RECORD and the log ends with fastForward, rewind and
        // launchInputPicker.
        for (RemoteButton.Type t : Arrays.copyOf(ALL, 20)) {
            click(t);
        }
        assertEquals("[OK, HOME, BACK, UP, DOWN, LEFT, RIGHT, RED, GREEN, BLUE, YELLOW, PLAY, PAUSE,"
                + " STOP, MENU, EXIT, RECORD]", tv.keys.toString());
        assertEquals(Arrays.asList("key RECORD", "fastForward", "rewind", "launchInputPicker"),
                tv.log.subList(tv.log.size() - 4, tv.log.size()));
        assertTrue(tv.inputPicker);
        // With default settings each press vibrates for 100 ms and buttons keep sound effects on.
        assertEquals(100, shadowOf(vibrator()).getMilliseconds());
        assertTrue(button(OK).isSoundEffectsEnabled());
    }

    /** Job 6: a held volume key repeats until released; mute / 3D toggle; TV reports reach TVState; settings off. */
    @Test
    public void volumeMute3D() {
        app().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE).edit()
                .putBoolean("vibrate_on_click", false).putBoolean("sound_on_click", false).commit();
        DeviceService tv = start(webOS());
        // TvState holds the volume as a fraction, so the TV level just below the first step's 11
        // reads as 0.10, and 14 later reads as 0.14.
        assertEquals(0.10f, App.getTvState().getVolume(), 1e-6);
        RemoteButton up = button(VOLUME_UP);
        // Touch down sends one step at once; nothing repeats in the first 499 ms, and by 600 ms
        // three more steps have gone out, giving 14.
        touch(up, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(11, tv.volume);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(11, tv.volume);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(101));
        assertEquals(14, tv.volume);
        // After release the repeat stops, and another second adds nothing.
        touch(up, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(14, tv.volume);
        assertEquals(0.14f, App.getTvState().getVolume(), 1e-6);
        touch(button(VOLUME_DOWN), MotionEvent.ACTION_DOWN, 1, 1);
        // Cancel ends a press just as release does, so only the first step down is sent.
        touch(button(VOLUME_DOWN), MotionEvent.ACTION_CANCEL, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(13, tv.volume);
        click(MUTE);
        assertTrue(tv.mute && App.getTvState().isMute());
        click(MUTE);
        assertFalse(tv.mute || App.getTvState().isMute());
        click(_3D);
        assertTrue(tv.threeD && App.getTvState().is3D());
        // Changes made on the TV side reach TvState once the looper runs, so the app follows TV
        // reports and not only its own commands.
        tv.setMute(true, null);
        tv.set3DEnabled(false, null);
        idle();
        assertTrue(App.getTvState().isMute());
        assertFalse(App.getTvState().is3D());
        // With both settings off, nothing vibrates and buttons have sound effects disabled.
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());
        assertFalse(up.isSoundEffectsEnabled());
    }

    /** Job 7: channel up / down; the channel list (types, sort by number / name both ways) and a tap tunes. */
    @Test
    public void channels() {
        DeviceService tv = start(webOS());
        // Up and down step through the TV's channel list, here between 1-1 and 2-1.
        click(CHANNEL_UP);
        assertEquals("2-1", tv.channel.getNumber());
        click(CHANNEL_DOWN);
        assertEquals("1-1", tv.channel.getNumber());
        click(CHANNEL);
        ListView lv = list("channelsDialog", R.id.lvChannels);
        // Rows read as number, title and types; the default order is by number with 10-1 after
        // 7-1, so the major part is compared as a number, not as text.
        assertEquals("[1-1 Analog One (Analog), 2-1 News 24 (Digital), 7-1 Movies HD (Digital, HD),"
                + " 10-1 Radio Jazz (Radio, Digital), 10-2 Sports HD (Digital, HD)]", rows(lv));
        Dialog d = dialog("channelsDialog");
        ImageView num = (ImageView) d.findViewById(R.id.ib_sort_num);
        ImageView name = (ImageView) d.findViewById(R.id.ib_sort_name);
        // Each tap on a sort button reverses the order and swaps its icon between sort and
        // sort_reverse; by name, Sports HD comes first in reverse and Analog One first in the
        // forward order.
        num.performClick();
        assertTrue(rows(lv).startsWith("[10-2 Sports HD (Digital, HD), 10-1 Radio Jazz (Radio, Digital), 7-1"));
        assertEquals(R.drawable.sort_reverse, shadowOf(num.getDrawable()).getCreatedFromResId());
        num.performClick();
        assertTrue(rows(lv).startsWith("[1-1 Analog One (Analog), 2-1 News 24 (Digital), 7-1"));
        assertEquals(R.drawable.sort, shadowOf(num.getDrawable()).getCreatedFromResId());
        name.performClick();
        assertTrue(rows(lv).startsWith("[10-2 Sports HD (Digital, HD), 10-1 Radio Jazz (Radio, Digital), 2-1"));
        assertEquals(R.drawable.sort_reverse, shadowOf(name.getDrawable()).getCreatedFromResId());
        name.performClick();
        assertTrue(rows(lv).startsWith("[1-1 Analog One (Analog), 7-1 Movies HD (Digital, HD), 2-1"));
        assertEquals(R.drawable.sort, shadowOf(name.getDrawable()).getCreatedFromResId());
        // In the forward name order row 1 is Movies HD, so the tap tunes 7-1 and closes the
        // dialog.
        lv.performItemClick(null, 1, 0);
        idle();
        assertEquals("7-1", tv.channel.getNumber());
        assertFalse(d.isShowing());
    }

    /** Job 7 error paths: a channel without raw data is listed untyped; a channel the TV no longer has gives an error toast and the channel stays; a list that fails after the dialog closed is dropped. */
    @Test
    public void channelErrorToast() {
        DeviceService tv = start(webOS());
        // A channel created with null raw data has no type list and shows empty parentheses; as
        // 20-1 it sorts last.
        tv.channels.add(new ChannelInfo("20-1", "Plain", null));
        click(CHANNEL);
        ListView lv = list("channelsDialog", R.id.lvChannels);
        assertTrue(rows(lv).endsWith(", 20-1 Plain ()]"));
        // The dialog still shows the old list, so row 0 names 1-1 after the TV dropped it; tuning
        // fails with a toast and the current channel stays 1-1.
        tv.channels.remove(0);
        lv.performItemClick(null, 0, 0);
        idle();
        assertEquals("1-1", tv.channel.getNumber());
        assertEquals("no such channel", ShadowToast.getTextOfLatestToast());
        click(CHANNEL);
        // The second dialog's list request stays queued until bg.runAll(); closing the dialog
        // first and disconnecting the TV makes that request fail, and the toast count of one shows
        // the failure is not reported.
        dialog("channelsDialog").findViewById(R.id.btnChCancel).performClick();
        tv.connected = false;
        bg.runAll();
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Job 8: webOS launch points listed with the default icon when the download fails; a tap launches. */
    @Test
    public void appsWebOS() {
        DeviceService tv = start(webOS());
        click(APPS);
        ListView lv = list("appsDialog", R.id.lvApps);
        // Row 1 is Live TV; its icon download fails, so the unknown drawable stays in place.
        View row = lv.getChildAt(1);
        assertEquals("Live TV", text(row, R.id.appTitle));
        assertEquals(R.drawable.unknown, shadowOf(((ImageView) row.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
        lv.performItemClick(null, 1, 0);
        idle();
        assertEquals("livetv", tv.app);
    }

    /** Job 8: Netcast apps; the icon comes from the TV's ROAP address through the image loader. */
    @Test
    public void appsNetcastIcon() throws Exception {
        BufferedImage img = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        List<String> asked = new ArrayList<>();
        HttpServer server = null;
        // Retries binding port 8080 every 100 ms, up to 50 times, because the port may still be
        // held for a short while.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            } catch (java.net.BindException e) {
                assertTrue("port 8080 busy", i < 50);
                Thread.sleep(100);
            }
        }
        // Every path gets the same 7 by 5 PNG, and each request URI is recorded so the test can
        // check which icon was asked for.
        server.createContext("/", x -> {
            asked.add(x.getRequestURI().toString());
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        try {
            DeviceService tv = start(netcast());
            click(APPS);
            ListView lv = list("appsDialog", R.id.lvApps);
            ImageView icon = (ImageView) lv.getChildAt(0).findViewById(R.id.ivIcon);
            // The icon loads on another thread, so the test waits until a bitmap 7 pixels wide is
            // set before checking its height.
            await(() -> icon.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 7);
            assertEquals(5, ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight());
            // The request names the app by its display name, form-encoded with + for the space.
            assertTrue(asked.toString(), asked.contains("/roap/api/data?target=appicon_get&auid=browser&appname=Web+Browser"));
            lv.performItemClick(null, 2, 0);
            idle();
            assertEquals("photos", tv.app);
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** Job 9: the keyboard dialog sends text (and Enter when ticked), clears, and shows the TV's focus state. */
    @Test
    public void keyboard() {
        DeviceService tv = start(webOS());
        click(KEYBOARD);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView msg = (TextView) d.findViewById(R.id.tvMessage);
        String cant = app().getString(R.string.send_text_dialog_cant_be_send);
        // Until the TV reports a focused text field, the dialog says text can't be sent; the focus
        // report changes the message once the looper runs.
        assertEquals(cant, msg.getText().toString());
        tv.focusTextField(true);
        idle();
        assertEquals(app().getString(R.string.send_text_dialog_can_be_send), msg.getText().toString());
        ((EditText) d.findViewById(R.id.etText)).setText("ab");
        // Sending passes the text to the TV and closes the dialog.
        d.findViewById(R.id.btnSendText).performClick();
        assertEquals("sendText ab", tv.log.get(tv.log.size() - 1));
        assertFalse(d.isShowing());
        // Opening the keyboard again reuses the same dialog object, so its views are still reached
        // through d.
        click(KEYBOARD);
        ((EditText) d.findViewById(R.id.etText)).setText("c");
        ((CheckBox) d.findViewById(R.id.cb_do_send_enter)).setChecked(true);
        d.findViewById(R.id.btnSendText).performClick();
        assertEquals(Arrays.asList("sendText c", "sendEnter"), tv.log.subList(tv.log.size() - 2, tv.log.size()));
        // The TV appends each sent text, giving abc.
        assertEquals("abc", tv.text);
        click(KEYBOARD);
        // After the empty button the TV's text is ab, one character shorter.
        d.findViewById(R.id.btnEmptyText).performClick();
        assertEquals("ab", tv.text);
        tv.focusTextField(false);
        idle();
        assertEquals(cant, msg.getText().toString());
    }
}
