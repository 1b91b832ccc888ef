/*
 * A remote-control screen layout: a grid of mCols by mRows cells plus a JSON-style data string
 * listing buttons by type id b, size w/h, position x/y and spans pl/pr/pt/pb. Four built-in system
 * layouts are defined as constants. initButtons parses the data string into RemoteButton objects
 * held in mButtons. getJSON and getSharingString re-serialize the layout, parsing the data through
 * DataService rather than reading mButtons.
 */
package com.velvevo.mobilemagicremote.model;

import android.content.Context;

import com.velvevo.mobilemagicremote.component.RemoteButton;
import com.velvevo.mobilemagicremote.service.DataService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Layout {

    private static final String TAG = "Layout";
    /**
     * Each preset is an anonymous subclass whose instance initializer calls the setters. In MAIN's
     * 40x49 grid, the b:11 entry with w:22, h:20 at x:9, y:7 covers columns 9-30 and rows 7-26.
     */
    public static final Layout MAIN = new Layout() {{

        setId(1);
        setSystem(true);
        setName("Main");

        setCols(40);
        setRows(49);

        // Keys are unquoted, which the lenient org.json tokener accepts; the same key names are
        // written back by getJSON.
        setData("{data:[" +
                "{b:33,w:8,h:6,x:16,y:0,pl:14,pr:14,pt:5,pb:5}," +
                "{b:4,w:8,h:12,x:32,y:12,pl:0,pr:0,pt:0,pb:0}," +
                "{b:10,w:8,h:8,x:0,y:14,pl:0,pr:0,pt:0,pb:0}," +
                "{b:14,w:9,h:6,x:26,y:28,pl:5,pr:5,pt:5,pb:5}," +
                "{b:15,w:9,h:6,x:5,y:28,pl:5,pr:5,pt:5,pb:5}," +
                "{b:6,w:9,h:4,x:26,y:35,pl:15,pr:15,pt:5,pb:5}," +
                "{b:7,w:9,h:4,x:26,y:44,pl:15,pr:15,pt:5,pb:5}," +
                "{b:8,w:9,h:4,x:5,y:35,pl:20,pr:20,pt:5,pb:5}," +
                "{b:9,w:9,h:4,x:5,y:44,pl:20,pr:20,pt:0,pb:0}," +
                "{b:13,w:5,h:5,x:2,y:1,pl:5,pr:5,pt:5,pb:5}," +
                "{b:21,w:5,h:5,x:9,y:1,pl:5,pr:5,pt:5,pb:5}," +
                "{b:20,w:5,h:5,x:26,y:1,pl:5,pr:5,pt:10,pb:10}," +
                "{b:31,w:5,h:5,x:33,y:1,pl:7,pr:7,pt:7,pb:7}," +
                "{b:5,w:9,h:3,x:26,y:40,pl:20,pr:20,pt:5,pb:5}," +
                "{b:2,w:8,h:8,x:16,y:31,pl:10,pr:10,pt:10,pb:10}," +
                "{b:32,w:9,h:3,x:5,y:40,pl:30,pr:30,pt:5,pb:5}," +
                "{b:11,w:22,h:20,x:9,y:7,pl:0,pr:0,pt:0,pb:0}" +
                "]}");

    }};

    public static final Layout TOUCH_PAD = new Layout() {{

        setId(2);
        setSystem(true);
        setName("TouchPad");

        setCols(40);
        setRows(43);

        setData("{data:[" +
                "{b:11,w:40,h:36,x:0,y:0,pl:0,pr:0,pt:0,pb:0}," +
                "{b:15,w:10,h:6,x:0,y:37,pl:5,pr:5,pt:3,pb:3}," +
                "{b:14,w:10,h:6,x:30,y:37,pl:5,pr:5,pt:3,pb:3}," +
                "{b:10,w:8,h:6,x:11,y:37,pl:7,pr:7,pt:3,pb:3}," +
                "{b:2,w:8,h:6,x:21,y:37,pl:13,pr:13,pt:3,pb:3}" +
                "]}");

    }};

    public static final Layout PLAYBACK = new Layout() {{

        setId(3);
        setSystem(true);
        setName("Playback");

        setCols(40);
        setRows(43);

        setData("{data:[" +
                "{b:22,w:7,h:7,x:3,y:36,pl:5,pr:5,pt:5,pb:5}," +
                "{b:23,w:7,h:7,x:12,y:36,pl:5,pr:5,pt:5,pb:5}," +
                "{b:24,w:7,h:7,x:21,y:36,pl:5,pr:5,pt:5,pb:5}," +
                "{b:25,w:7,h:7,x:30,y:36,pl:5,pr:5,pt:5,pb:5}," +
                "{b:30,w:8,h:8,x:0,y:26,pl:10,pr:10,pt:10,pb:10}," +
                "{b:26,w:8,h:8,x:8,y:26,pl:10,pr:10,pt:10,pb:10}," +
                "{b:27,w:8,h:8,x:16,y:26,pl:10,pr:10,pt:10,pb:10}," +
                "{b:28,w:8,h:8,x:24,y:26,pl:10,pr:10,pt:10,pb:10}," +
                "{b:29,w:8,h:8,x:32,y:26,pl:10,pr:10,pt:10,pb:10}," +
                "{b:8,w:6,h:6,x:33,y:4,pl:5,pr:5,pt:5,pb:5}," +
                "{b:9,w:6,h:6,x:33,y:16,pl:5,pr:5,pt:0,pb:0}," +
                "{b:13,w:6,h:6,x:1,y:4,pl:5,pr:5,pt:5,pb:5}," +
                "{b:21,w:6,h:6,x:1,y:16,pl:5,pr:5,pt:5,pb:5}," +
                "{b:16,w:12,h:6,x:14,y:0,pl:10,pr:10,pt:5,pb:5}," +
                "{b:17,w:12,h:6,x:14,y:20,pl:10,pr:10,pt:5,pb:5}," +
                "{b:18,w:6,h:12,x:7,y:7,pl:5,pr:5,pt:10,pb:10}," +
                "{b:19,w:6,h:12,x:27,y:7,pl:5,pr:5,pt:10,pb:10}," +
                "{b:12,w:14,h:14,x:13,y:6,pl:0,pr:0,pt:0,pb:0}" +
                "]}");

    }};

    public static final Layout SMALL = new Layout() {{

        // SMALL takes id 0 even though it is listed last in DEFAULT_LAYOUTS.
        setId(0);
        setSystem(true);
        setName("Small");

        setCols(40);
        setRows(43);

        setData("{data:[" +
                "{b:33,w:8,h:6,x:16,y:0,pl:14,pr:14,pt:5,pb:5}," +
                "{b:4,w:8,h:12,x:32,y:12,pl:0,pr:0,pt:0,pb:0}," +
                "{b:10,w:8,h:8,x:0,y:14,pl:0,pr:0,pt:0,pb:0}," +
                "{b:14,w:9,h:6,x:26,y:27,pl:5,pr:5,pt:5,pb:5}," +
                "{b:15,w:9,h:6,x:5,y:27,pl:5,pr:5,pt:5,pb:5}," +
                "{b:6,w:9,h:4,x:5,y:34,pl:15,pr:15,pt:5,pb:5}," +
                "{b:7,w:9,h:4,x:5,y:39,pl:15,pr:15,pt:5,pb:5}," +
                "{b:8,w:9,h:4,x:26,y:34,pl:20,pr:20,pt:5,pb:5}," +
                "{b:9,w:9,h:4,x:26,y:39,pl:20,pr:20,pt:0,pb:0}," +
                "{b:13,w:5,h:5,x:2,y:1,pl:5,pr:5,pt:5,pb:5}," +
                "{b:21,w:5,h:5,x:9,y:1,pl:5,pr:5,pt:5,pb:5}," +
                "{b:20,w:5,h:5,x:26,y:1,pl:5,pr:5,pt:10,pb:10}," +
                "{b:31,w:5,h:5,x:33,y:1,pl:7,pr:7,pt:7,pb:7}," +
                "{b:5,w:10,h:4,x:15,y:39,pl:20,pr:20,pt:5,pb:5}," +
                "{b:2,w:8,h:8,x:16,y:30,pl:10,pr:10,pt:10,pb:10}," +
                "{b:12,w:22,h:20,x:9,y:7,pl:0,pr:0,pt:0,pb:0}" +
                "]}");

    }};


    /**
     * Array order is not id order: the ids are 1, 2, 3, 0, so an array index cannot be used as a
     * layout id.
     */
    public static final Layout[] DEFAULT_LAYOUTS = {MAIN, TOUCH_PAD, PLAYBACK, SMALL};
    private int mId;
    private String mName;
    private int mCols;
    private int mRows;
    private String mData;
    private boolean mIsSystem;
    /**
     * Starts empty and is filled only by initButtons; getButtons returns this same list, so
     * callers see later changes to it.
     */
    private List<RemoteButton> mButtons = new ArrayList<RemoteButton>();

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getCols() {
        return mCols;
    }

    public void setCols(int cols) {
        mCols = cols;
    }

    public int getRows() {
        return mRows;
    }

    public void setRows(int rows) {
        mRows = rows;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public boolean isSystem() {
        return mIsSystem;
    }

    public void setSystem(boolean system) {
        mIsSystem = system;
    }

    public List<RemoteButton> getButtons() {
        return mButtons;
    }

    /**
     * The list is cleared first, so repeated calls rebuild it rather than append to it. On a
     * JSONException the error is printed, and any buttons added before the failing entry stay in
     * the list.
     */
    public void initButtons(Context context) {
        if (mButtons != null)
            mButtons.clear();

        RemoteButton btn;
        try {
            JSONObject jsonObj = new JSONObject(getData());
            JSONArray buttons = jsonObj.getJSONArray("data");
            for (int i=0; i<buttons.length(); i++) {
                JSONObject b = buttons.getJSONObject(i);
                // The builder takes x, y, w, h and then the spans in left, top, right, bottom
                // order, which differs from the pl, pr, pt, pb order used in the data strings.
                btn = RemoteButton.Builder.create(context, RemoteButton.Type.getById(b.getInt("b")), b.getInt("x"), b.getInt("y"), b.getInt("w"), b.getInt("h"), b.getInt("pl"), b.getInt("pt"), b.getInt("pr"), b.getInt("pb"));

                mButtons.add(btn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text form of getJSON's object, with "" as the result only when that object is
     * null.
     */
    public String getSharingString(Context context) {
        JSONObject json = getJSON(context);
        return (json == null)? "" : json.toString();
    }

    /**
     * The export uses "width" and "height" for cols and rows. Because the buttons are re-parsed
     * from the data string through DataService, it does not depend on initButtons having run. On a
     * JSONException it returns the object filled so far.
     */
    public JSONObject getJSON(Context context) {
        JSONObject json = new JSONObject();
        try {

            json.put("name", getName());
            json.put("width", getCols());
            json.put("height", getRows());

            List<RemoteButton> buttons = DataService.getInstance(context).parseButtonsFromString(getData(), context);

            JSONArray data = new JSONArray();
            JSONObject bObj;
            for (RemoteButton b : buttons) {
                bObj = new JSONObject();
                // Writing the type id and the short keys below gives each entry the same shape as
                // a preset's data entries.
                bObj.put("b", b.getType().getId());
                bObj.put("w", b.getSizeW());
                bObj.put("h", b.getSizeH());
                bObj.put("x", b.getPosX());
                bObj.put("y", b.getPosY());
                bObj.put("pl", b.getSpanLeft());
                bObj.put("pr", b.getSpanRight());
                bObj.put("pt", b.getSpanTop());
                bObj.put("pb", b.getSpanBottom());
                data.put(bObj);
            }

            json.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
