/*
 * Gives the app one shared entry point for stored layouts and pairing keys, and turns a layout's
 * button string into RemoteButton objects. Each data method opens the DBService, makes one call
 * and closes it again, so no database connection stays open between calls. The single instance is
 * built on the first getInstance call and keeps that call's Context for as long as it lives.
 */
package com.velvevo.mobilemagicremote.service;

import android.content.Context;
import android.util.Log;

import com.velvevo.mobilemagicremote.component.RemoteButton;
import com.velvevo.mobilemagicremote.model.Layout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService {

    private static final String TAG = DataService.class.getSimpleName();
    private static DataService sInstance;
    private DBService mDbService;

    private DataService(Context context) {
        mDbService = new DBService(context);
    }

    /**
     * Lazy singleton: every later call returns the first instance and ignores its context
     * argument.
     */
    public static DataService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataService(context);
        }
        return sInstance;
    }

    public List<Layout> getLayouts() {
        // open() makes a fresh helper and connection each time, so schema creation or upgrade can
        // happen on whichever of these calls runs first.
        mDbService.open();
        List<Layout> items = mDbService.getLayouts();
        mDbService.close();
        return items;
    }

    public Layout getLayoutById(int id) {
        mDbService.open();
        Layout result = mDbService.getLayoutById(id);
        mDbService.close();
        return result;
    }

    public boolean updateLayout(long id, String data, int width, int height) {
        Log.d(TAG, "updateLayout(id: " + id + ", data: " + data + ", width: " + width + "; height: " + height + ")");
        mDbService.open();
        boolean result = mDbService.updateLayout(id, data, width, height);
        mDbService.close();
        return result;
    }

    public int deleteLayout(long id) {
        Log.d(TAG, "deleteLayout(id: " + id + ")");
        mDbService.open();
        int result = mDbService.deleteLayout(id);
        mDbService.close();
        return result;
    }

    public int addLayout(String name, int w, int h, String data) {
        Log.d(TAG, "addLayout(name: " + name + ", w: " + w + ", h: " + h + ", data: " + data + ")");
        mDbService.open();
        int result = mDbService.addLayout(name, w, h, data);
        mDbService.close();
        return result;
    }

    /**
     * Expects an object whose "data" array holds one object per button with integer keys b, x, y,
     * w, h, pl, pt, pr and pb, where b is looked up through RemoteButton.Type.getById. A parse
     * error, such as a missing key in the third entry, is printed and the buttons built before it
     * are returned, so the list may be partial or empty but is never null.
     */
    public List<RemoteButton> parseButtonsFromString(String data, Context context) {
        List<RemoteButton> result = new ArrayList<RemoteButton>();

        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray buttons = jsonObj.getJSONArray("data");
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject b = buttons.getJSONObject(i);
                RemoteButton btn = RemoteButton.Builder.create(context, RemoteButton.Type.getById(b.getInt("b")),
                        b.getInt("x"), b.getInt("y"), b.getInt("w"), b.getInt("h"), b.getInt("pl"), b.getInt("pt"), b.getInt("pr"), b.getInt("pb"));
                result.add(btn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when no key is stored for the device.
     */
    public String getPairingKey(String deviceId) {
        mDbService.open();
        String pkey = mDbService.getPairingKey(deviceId);
        mDbService.close();
        return pkey;
    }

    public long addPairingKey(String deviceId, String pairingKey) {
        mDbService.open();
        long rowId = mDbService.addPairingKey(deviceId, pairingKey);
        mDbService.close();
        return rowId;
    }

}
