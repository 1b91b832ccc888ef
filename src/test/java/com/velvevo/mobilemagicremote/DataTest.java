/*
 * Tests DataService and the layout model directly. They cover the default layouts, pairing keys
 * per TV, keeping user layouts when an existing database file is opened, button JSON encoding and
 * parsing, and App.isModelSupported.
 */
package com.velvevo.mobilemagicremote;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.velvevo.mobilemagicremote.component.RemoteButton;
import com.velvevo.mobilemagicremote.component.RemoteButton.Type;
import com.velvevo.mobilemagicremote.model.Layout;
import com.velvevo.mobilemagicremote.service.DataService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class DataTest extends AppTestBase {
    /**
     * Two buttons, the second with type id 77, which parses as UNKNOWN. Encoding writes UNKNOWN
     * back as 999, so the tests compare against this string with 77 replaced by 999.
     */
    private static final String TWO = "{data:[{b:3,w:8,h:6,x:1,y:2,pl:1,pr:2,pt:3,pb:4},{b:77,w:4,h:5,x:6,y:7,pl:0,pr:0,pt:0,pb:0}]}";

    /**
     * Renders each layout as id, name and S for system or U for user, e.g. "0SmallS 1MainS ", so
     * order, ids and kinds are checked in one string.
     */
    private static String names(List<Layout> layouts) {
        StringBuilder s = new StringBuilder();
        for (Layout l : layouts) {
            s.append(l.getId()).append(l.getName()).append(l.isSystem() ? "S " : "U ");
        }
        return s.toString();
    }

    /** Job 17: default layouts; pairing keys per TV (unknown TV none, a new key replaces the old). */
    @Test
    public void defaultLayoutsAndPairingKeys() {
        DataService ds = DataService.getInstance(app());
        // A fresh database holds exactly the four system layouts with ids 0 to 3.
        assertEquals("0SmallS 1MainS 2TouchPadS 3PlaybackS ", names(ds.getLayouts()));
        assertNull(ds.getPairingKey("tv-a"));
        ds.addPairingKey("tv-a", "111");
        ds.addPairingKey("tv-b", "222");
        assertEquals("111", ds.getPairingKey("tv-a"));
        assertEquals("222", ds.getPairingKey("tv-b"));
        // Adding a key for a TV that already has one replaces it rather than keeping both.
        ds.addPairingKey("tv-a", "333");
        assertEquals("333", ds.getPairingKey("tv-a"));
    }

    /** Job 17: an upgrade from an older schema keeps user layouts (id, data) and restores the defaults. */
    @Test
    public void upgradeKeepsUserLayouts() {
        // Creates the database file before DataService opens it, with a layouts table, version 42,
        // an outdated system row with id 1 and a user row with id 7.
        app().deleteDatabase("mobile_magic");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("mobile_magic"), null);
        db.execSQL("CREATE TABLE layouts (_id INTEGER PRIMARY KEY AUTOINCREMENT, is_system INTEGER, width INTEGER,"
                + " height INTEGER, name TEXT NOT NULL, data TEXT)");
        db.execSQL("INSERT INTO layouts VALUES (1, 1, 40, 40, 'OldMain', '{data:[]}')");
        db.execSQL("INSERT INTO layouts VALUES (7, 0, 40, 30, 'Mine', '" + TWO + "')");
        db.setVersion(42);
        db.close();
        List<Layout> layouts = DataService.getInstance(app()).getLayouts();
        // The outdated system row is replaced by the current defaults, while the user row keeps id
        // 7 and comes last.
        assertEquals("0SmallS 1MainS 2TouchPadS 3PlaybackS 7MineU ", names(layouts));
        assertEquals(Layout.MAIN.getData(), layouts.get(1).getData());
        assertEquals(TWO, layouts.get(4).getData());
        // The stored height column becomes the layout's row count.
        assertEquals(30, layouts.get(4).getRows());
    }

    /** Job 17: buttons encode and parse back (unknown type id: UNKNOWN); a bad entry drops it and later ones. */
    @Test
    public void buttonsJsonRoundTrip() throws Exception {
        DataService ds = DataService.getInstance(app());
        String two = TWO.replace("77", "999");
        List<RemoteButton> parsed = ds.parseButtonsFromString(TWO, app());
        assertEquals(Type.UNKNOWN, parsed.get(1).getType());
        assertEquals(two, RemoteButton.encodeData(parsed));
        Layout layout = new Layout();
        layout.setName("Mine");
        layout.setCols(40);
        layout.setRows(30);
        layout.setData(TWO);
        // Called twice to show that re-initialising does not duplicate buttons.
        layout.initButtons(app());
        layout.initButtons(app());
        assertEquals(two, RemoteButton.encodeData(layout.getButtons()));
        // The sharing string is JSON with name, width and height, and its button data can be
        // parsed back as it is.
        JSONObject json = new JSONObject(layout.getSharingString(app()));
        assertEquals("Mine 40 30", json.getString("name") + " " + json.getInt("width") + " " + json.getInt("height"));
        assertEquals(two, RemoteButton.encodeData(ds.parseButtonsFromString(json.toString(), app())));

        String first = "{b:14,w:7,h:5,x:0,y:0,pl:0,pr:0,pt:0,pb:0}";
        // The second entry lacks "h". TWO.substring(7) drops TWO's leading "{data:[" so its two
        // entries and the closing "]}" follow.
        layout.setData("{data:[" + first + ",{b:15,w:7,x:0,y:0,pl:0,pr:0,pt:0,pb:0}," + TWO.substring(7));
        layout.initButtons(app());
        // Parsing stops at the entry lacking "h": it and every later entry are dropped, and only
        // the first survives.
        assertEquals("{data:[" + first + "]}", RemoteButton.encodeData(layout.getButtons()));
        assertEquals(1, ds.parseButtonsFromString(layout.getData(), app()).size());
        // Input that is not JSON yields an empty list rather than an exception.
        assertTrue(ds.parseButtonsFromString("not json", app()).isEmpty());
    }

    /** Job 17: App.isModelSupported rejects LH55..LH58 anywhere in the model, any case; null is supported. */
    @Test
    public void modelSupport() {
        assertTrue(App.isModelSupported(null));
        assertTrue(App.isModelSupported("55LF6300"));
        assertFalse(App.isModelSupported("55lh5500"));
        assertFalse(App.isModelSupported("43LH5800-UA"));
        assertTrue(App.isModelSupported("LH59"));
    }
}
