/*
 * Drives the layout editor, the share menu and the import screen through Robolectric, and checks
 * the results in the grid's encoded buttons, in the DataService store and in started intents.
 * Small helpers open a menu item and return the dialog it shows, tap list rows by layout id or
 * button type, open a button's long-press menu and press dialog buttons. The helpers that act idle
 * the main looper afterwards, so queued UI work has run before the next assertion. The editor
 * activity is held in a field that most helpers read, so a test must assign it before using them.
 */
package com.velvevo.mobilemagicremote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvevo.mobilemagicremote.component.GridRelativeLayout;
import com.velvevo.mobilemagicremote.component.RemoteButton;
import com.velvevo.mobilemagicremote.component.RemoteButton.Type;
import com.velvevo.mobilemagicremote.model.Layout;
import com.velvevo.mobilemagicremote.service.DataService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LayoutEditorTest extends AppTestBase {
    /**
     * Two buttons in the compact form the grid encoder writes: type id 3 as an 8 by 8 block at the
     * origin with zero padding, and type id 14 as 7 by 5 at cell 10,10 with padding values of 1 on
     * every side.
     */
    private static final String OK_HOME = "{data:[{b:3,w:8,h:8,x:0,y:0,pl:0,pr:0,pt:0,pb:0},{b:14,w:7,h:5,x:10,y:10,pl:1,pr:1,pt:1,pb:1}]}";
    private LayoutEditorActivity ed;

    private DataService ds() {
        return DataService.getInstance(app());
    }

    private GridRelativeLayout grid() {
        return (GridRelativeLayout) ed.findViewById(R.id.grid);
    }

    /**
     * Clicks the item through the activity shadow, so the options menu never has to be shown; the
     * returned dialog is simply the most recent one, which is an older dialog if the item opens
     * none.
     */
    private Dialog menu(int id) {
        shadowOf(ed).clickMenuItem(id);
        idle();
        return getLatestDialog();
    }

    /** Taps the row of this layout id or button type in the list that the menu item opens. */
    private void pick(int menu, int list, Object key) {
        // Every matching row is clicked, not only the first. A layout row is compared through its
        // boxed id and any other row is cast to a button, so the key must be an Integer for layout
        // lists and a Type for button lists.
        ListView lv = (ListView) menu(menu).findViewById(list);
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (key.equals(o instanceof Layout ? (Object) ((Layout) o).getId() : ((RemoteButton) o).getType())) {
                shadowOf(lv).performItemClick(i);
            }
        }
        idle();
    }

    private static void popup(RemoteButton b, int item) {
        b.performLongClick();
        idle();
        // The long-press menu is found through the private view list of WindowManagerGlobal; the
        // last entry is the window added most recently, which is the one the long click just
        // opened.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = find(roots.get(roots.size() - 1), ListView.class);
        // Passing the child view at the position needs the list to have laid out its rows; in
        // these tests item 0 leads to a removal confirm and item 1 to the resize dialog.
        list.performItemClick(list.getChildAt(item), item, item);
        idle();
    }

    /**
     * Depth-first search that returns v itself when it matches, otherwise the first match among
     * its descendants in child order, or null when there is none; for a view that is not a group
     * the loop condition fails at once and the recursion ends.
     */
    private static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    private boolean saveAndDeleteEnabled() {
        // Reads the activity's private menu item fields; the non-short-circuit & evaluates both,
        // and the result is true only when save and delete are both enabled.
        return ReflectionHelpers.<MenuItem>getField(ed, "mMenuSaveLayout").isEnabled()
                & ReflectionHelpers.<MenuItem>getField(ed, "mMenuDeleteLayout").isEnabled();
    }

    private static String pos(RemoteButton b) {
        return b.getPosX() + "," + b.getPosY();
    }

    /**
     * The cast requires a support AlertDialog; the positive button is clicked as a view so its
     * listener runs as in the app, and idling then lets the dismissal and any follow-up work
     * finish.
     */
    private static void ok(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Used where a refusal is shown only as the title of the latest dialog.
     */
    private static String title() {
        return ((TextView) getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    /** Job 13: select, add (help), drag (snapped, clamped), delete, resize, save; the main screen follows. */
    @Test
    public void editedLayoutShowsOnMainScreen() {
        eulaAcceptedAndTutorialSeen();
        int id = ds().addLayout("Mine", 40, 40, OK_HOME);
        // This preference key makes the main screen load the new layout, which the next assertion
        // finds in slot 1 of App.sLayouts.
        app().getSharedPreferences("APP_SETTINGS", 0).edit().putInt("main_layout_id4", id).commit();
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(id, App.sLayouts[1].getId());
        shadowOf(mc.get()).clickMenuItem(R.id.menu_main_layout_editor);
        // The main activity is paused here and resumed only after the editor finishes, the step
        // after which slot 1 must show the saved data.
        mc.pause();
        Intent started = shadowOf(mc.get()).getNextStartedActivity();
        assertEquals(LayoutEditorActivity.class.getName(), started.getComponent().getClassName());
        ed = Robolectric.buildActivity(LayoutEditorActivity.class, started).setup().get();
        pick(R.id.menu_layout_select, R.id.lvLayouts, id);
        // Selecting the layout decodes its data into grid buttons, and encoding them back must
        // give the stored string exactly, so field order and values survive the round trip.
        assertEquals(OK_HOME, RemoteButton.encodeData(grid().getButtons()));
        assertTrue(saveAndDeleteEnabled());

        ListView lv = (ListView) menu(R.id.menu_layout_add_button).findViewById(R.id.lvButtons);
        // Row 1's view is built straight from the adapter to reach its help button; the help
        // dialog must show the type's help string with its HTML markup stripped.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.ibHelp).performClick();
        Type t1 = ((RemoteButton) lv.getItemAtPosition(1)).getType();
        assertEquals(Html.fromHtml(ed.getString(t1.getHelpStringId())).toString(),
                ((TextView) getLatestDialog().findViewById(R.id.tvHelp)).getText().toString());
        pick(R.id.menu_layout_add_button, R.id.lvButtons, Type.BACK);
        // The added button is appended after the two loaded ones, so it is at index 2.
        RemoteButton back = grid().getButtons().get(2);
        int c = App.getCellSize();
        // Relative to the touch-down point the move is 3c + c/3 across and 2c − c/3 down, that is
        // 3.33 and 1.67 cells, and the result 3,2 shows that both are rounded to the nearest cell.
        touch(back, MotionEvent.ACTION_DOWN, 50, 60);
        touch(back, MotionEvent.ACTION_MOVE, 50 + 3 * c + c / 3, 60 + 2 * c - c / 3);
        assertEquals("3,2", pos(back));
        // Far moves are clamped: negative targets stop at 0,0, and large ones stop where the 7 by
        // 5 button still fits, at cols − 7 and rows − 5.
        touch(back, MotionEvent.ACTION_MOVE, -500, -500);
        assertEquals("0,0", pos(back));
        touch(back, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals((grid().getCols() - 7) + "," + (grid().getRows() - 5), pos(back));
        // Leaves the button at 5,4, the position the saved string expects.
        touch(back, MotionEvent.ACTION_MOVE, 50 + 5 * c, 60 + 4 * c);

        RemoteButton okBtn = grid().getButtons().get(0);
        // Popup item 0 removes a button only after its confirm dialog is accepted, as the two
        // contains checks show.
        popup(okBtn, 0);
        assertTrue(grid().getButtons().contains(okBtn));
        ok(getLatestDialog());
        assertFalse(grid().getButtons().contains(okBtn));

        // Popup item 1 opens the resize dialog; width up and height down turn 7 by 5 into 8 by 4.
        popup(back, 1);
        Dialog rd = getLatestDialog();
        rd.findViewById(R.id.resizeWInc).performClick();
        rd.findViewById(R.id.resizeHDec).performClick();
        // The left and bottom padding steppers respond to touch down and up rather than to click,
        // and each press adds one, giving pl:1 and pb:1 in the saved string.
        for (int b : new int[] {R.id.btnLeftInc, R.id.btnBottomInc}) {
            touch(rd.findViewById(b), MotionEvent.ACTION_DOWN, 0, 0);
            touch(rd.findViewById(b), MotionEvent.ACTION_UP, 0, 0);
        }
        rd.findViewById(R.id.resizeBtnOk).performClick();
        assertFalse(rd.isShowing());
        // The applied width is cells times cell size, here 8 × c pixels.
        assertEquals(8 * c, back.getLayoutParams().width);

        menu(R.id.menu_layout_save);
        // The removed OK button is gone and the remaining buttons keep their order, with the new
        // button last as type 15.
        String saved = "{data:[{b:14,w:7,h:5,x:10,y:10,pl:1,pr:1,pt:1,pb:1},{b:15,w:8,h:4,x:5,y:4,pl:1,pr:0,pt:0,pb:1}]}";
        assertEquals(saved, RemoteButton.encodeData(grid().getButtons()));
        assertEquals(saved, ds().getLayoutById(id).getData());
        // After the editor finishes and the main activity resumes, slot 1 must hold the saved
        // data, with its buttons attached to a parent view.
        ed.finish();
        mc.resume();
        idle();
        assertEquals(saved, RemoteButton.encodeData(App.sLayouts[1].getButtons()));
        assertNotNull(App.sLayouts[1].getButtons().get(1).getParent());
    }

    /** Job 13: system layouts refuse save and delete; save as new needs a name; delete removes a user layout. */
    @Test
    public void systemRefusedSaveAsNewAndDelete() {
        ed = Robolectric.buildActivity(LayoutEditorActivity.class).setup().get();
        pick(R.id.menu_layout_select, R.id.lvLayouts, Layout.MAIN.getId());
        // The built-in main layout keeps save and delete disabled, and choosing them anyway only
        // shows a dialog whose title gives the refusal; the stored row with id 1 keeps
        // Layout.MAIN's data despite the added button.
        assertFalse(saveAndDeleteEnabled());
        pick(R.id.menu_layout_add_button, R.id.lvButtons, Type.RECORD);
        menu(R.id.menu_layout_save);
        assertEquals(ed.getString(R.string.layout_editor_system_layout_cant_be_changed), title());
        menu(R.id.menu_layout_delete);
        assertEquals(ed.getString(R.string.layout_editor_system_layout_cant_be_deleted), title());
        assertEquals(Layout.MAIN.getData(), ds().getLayoutById(1).getData());

        // Accepting with an empty name sets an error on the name field and keeps the dialog open,
        // so the store still holds its 4 layouts.
        Dialog d = menu(R.id.menu_layout_save_new);
        ok(d);
        EditText name = find(d.getWindow().getDecorView(), EditText.class);
        assertEquals(ed.getString(R.string.layout_editor_new_layout), String.valueOf(name.getError()));
        assertTrue(d.isShowing());
        assertEquals(4, ds().getLayouts().size());
        name.setText("Mine");
        ok(d);
        assertFalse(d.isShowing());
        List<Layout> all = ds().getLayouts();
        Layout mine = all.get(all.size() - 1);
        // Name, system flag and layout count are compared in one string: the new row is named
        // Mine, is not a system layout and brings the count to 5.
        assertEquals("Mine" + false + 5, mine.getName() + mine.isSystem() + all.size());
        assertEquals(RemoteButton.encodeData(grid().getButtons()), mine.getData());
        // The saved data is the edited grid, including the entry for the added button.
        assertTrue(mine.getData().contains("{b:35,"));
        // Saving as new also selects the new user layout, which enables save and delete again.
        assertTrue(saveAndDeleteEnabled());

        // Confirming delete removes the row, clears the grid and disables both items again, since
        // nothing is selected.
        ok(menu(R.id.menu_layout_delete));
        assertNull(ds().getLayoutById(mine.getId()));
        assertTrue(grid().getButtons().isEmpty());
        assertFalse(saveAndDeleteEnabled());
    }

    /** Job 14: share needs a layout; writes files/share/NAME.layout (again after edit and save); starts a chooser. */
    @Test
    public void shareWritesLayoutFileAndStartsChooser() throws Exception {
        // FileProvider keeps parsed path settings in a static cache keyed by authority; emptying
        // it makes the provider read them again for this test's app and files directory.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // An activity registered for ACTION_SEND with application/json gives the chooser a target
        // to resolve.
        ComponentName target = new ComponentName("a.b", "a.b.C");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND, "application/json"));
        int id = ds().addLayout("Mine", 40, 40, OK_HOME);
        ed = Robolectric.buildActivity(LayoutEditorActivity.class).setup().get();
        // With no layout selected, sharing shows a toast and starts nothing.
        menu(R.id.menu_layout_share);
        assertEquals(ed.getString(R.string.layout_share_save_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ed).getNextStartedActivity());
        pick(R.id.menu_layout_select, R.id.lvLayouts, id);
        // The file is expected at files/share/Mine.layout below the app's files directory, named
        // after the layout.
        File file = new File(ed.getFilesDir(), "files/share/Mine.layout");
        for (int i = 0; i < 2; i++) {
            menu(R.id.menu_layout_share);
            // The file holds the stored layout's sharing string, a quoted JSON form with "b":34
            // rather than b:34; the first pass has no type 34 entry and the second pass, after
            // EXIT is added and saved, does, so each share rewrites the file from the saved
            // layout.
            String stored = ds().getLayoutById(id).getSharingString(app());
            assertEquals(i == 1, stored.contains("\"b\":34"));
            assertEquals(stored, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            Intent chooser = shadowOf(ed).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND + "application/json", send.getAction() + send.getType());
            // The stream is a content URI under the app's FileProvider authority, with the share
            // folder mapped to the share path segment.
            assertEquals(Uri.parse("content://com.velvevo.mobilemagicremote.fileprovider/share/Mine.layout"),
                    send.getParcelableExtra(Intent.EXTRA_STREAM));
            // Adding a button and saving at the end of a pass changes what the next pass must
            // write.
            pick(R.id.menu_layout_add_button, R.id.lvButtons, Type.EXIT);
            menu(R.id.menu_layout_save);
        }
    }

    /** Job 15: a .layout file opened by VIEW is previewed; Import saves it under a name, then opens the main screen; without VIEW nothing is previewed. */
    @Test
    public void importPreviewsAndSavesLayout() throws Exception {
        // The source layout is never stored; only its sharing string goes into a plain file that
        // the VIEW intent points at.
        Layout src = new Layout();
        src.setName("Shared");
        src.setData(OK_HOME);
        File f = new File(app().getFilesDir(), "in.layout");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(src.getSharingString(app()).getBytes("UTF-8"));
        }
        ImportLayoutActivity imp = Robolectric.buildActivity(ImportLayoutActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        idle();
        // The preview decodes the file into the grid and gives back OK_HOME.
        assertEquals(OK_HOME, RemoteButton.encodeData(((GridRelativeLayout) imp.findViewById(R.id.grid)).getButtons()));
        imp.findViewById(R.id.btnImportLayout).performClick();
        Dialog d = getLatestDialog();
        find(d.getWindow().getDecorView(), EditText.class).setText("Imported");
        ok(d);
        // Index 4 is the first row after the four layouts a fresh store holds, the count the
        // save-as-new test also checks.
        Layout got = ds().getLayouts().get(4);
        assertEquals("Imported" + OK_HOME, got.getName() + got.getData());
        // After the import is saved the activity starts the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(imp).getNextStartedActivity().getComponent().getClassName());
        // An explicit intent with no VIEW action and no data previews nothing, so the grid stays
        // empty.
        imp = Robolectric.buildActivity(ImportLayoutActivity.class, new Intent(app(), ImportLayoutActivity.class)).setup().get();
        assertTrue(((GridRelativeLayout) imp.findViewById(R.id.grid)).getButtons().isEmpty());
    }
}
