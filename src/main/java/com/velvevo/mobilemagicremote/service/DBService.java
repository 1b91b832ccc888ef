/*
 * Stores remote-control layouts and per-device pairing keys in one SQLite database through an
 * inner SQLiteOpenHelper. Callers must call open() before any query method and close() afterwards,
 * because every query goes through the mDb handle that open() sets; DataService wraps each call in
 * that pair. When the database is first created, the helper builds the layouts and pkeys tables
 * and seeds the default layouts. On a version change it copies non-system layouts to a side table,
 * rebuilds both tables, reseeds the defaults and copies the user layouts back, while a Layout's
 * cols and rows are kept in the width and height columns.
 */
package com.velvevo.mobilemagicremote.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velvevo.mobilemagicremote.model.Layout;

import java.util.ArrayList;
import java.util.List;

public class DBService {

    private static final String TAG = DBService.class.getSimpleName();

    private static final String DB_NAME = "mobile_magic";
    /**
     * Raising this number makes the next open() run onUpgrade, which rebuilds the schema; user
     * layouts are carried over, but pkeys rows are not, since that table is dropped without a
     * backup.
     */
    private static final int DB_VERSION = 43;
    private static final String T_LAYOUTS = "layouts";
    private static final String T_BACKUP_LAYOUTS = "backup_layouts";
    private static final String T_PKEYS = "pkeys";
    private static final String C_LAYOUTS_ID = "_id";
    private static final String C_LAYOUTS_IS_SYSTEM = "is_system";
    private static final String C_LAYOUTS_NAME = "name";
    private static final String C_LAYOUTS_WIDTH = "width";
    private static final String C_LAYOUTS_HEIGHT = "height";
    private static final String C_LAYOUTS_DATA = "data";
    private static final String C_PKEYS_ID = "_id";
    private static final String C_PKEYS_DEVICE_ID = "device_id";
    private static final String C_PKEYS_KEY = "pkey";

    /**
     * Both handles are replaced on every open(); mDb is null until the first open(), so query
     * methods called before it throw a NullPointerException.
     */
    private DBHelper mDBHelper;
    private SQLiteDatabase mDb;
    private Context mContext;

    public DBService(Context context) {
        mContext = context;
    }

    public void open() {
        mDBHelper = new DBHelper(mContext);
        // getWritableDatabase is where the helper's onCreate or onUpgrade runs, so schema work
        // happens inside this call on the first open after install or after DB_VERSION changes.
        mDb = mDBHelper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper also closes the database behind mDb; mDb keeps its reference, so it
        // must not be used again until the next open() replaces it.
        mDBHelper.close();
    }

    /**
     * An inner, non-static class, so onCreate and onUpgrade can call the outer
     * insertPredefinedValues directly.
     */
    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.d(TAG, "DB creating");
            createTables(db);
            insertPredefinedValues(db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "DB upgrading from " + oldVersion + " to " + newVersion);
            // The backup must run before dropTables removes the layouts table, and restoreUserData
            // only after createTables has rebuilt it and the defaults are back in place.
            backupUserData(db);
            dropTables(db);
            createTables(db);
            insertPredefinedValues(db);
            restoreUserData(db);
        }

        /**
         * Each of the three statements has its own try, so a failing step is logged and the next
         * one still runs; for example, if the old layouts table lacks a selected column, the copy
         * fails, the backup table stays empty and the upgrade continues with no user layouts to
         * restore.
         */
        private void backupUserData(SQLiteDatabase db) {
            Log.d(TAG, "backupUserData");
            try {
                // Clears any backup table left over from an earlier upgrade, so rows from that run
                // are not restored a second time.
                db.execSQL("DROP TABLE IF EXISTS " + T_BACKUP_LAYOUTS);
            } catch (SQLException e) {
                Log.e(TAG, e.toString());
            }
            try {
                db.execSQL("CREATE TABLE " + T_BACKUP_LAYOUTS +
                        " (" + C_LAYOUTS_ID + " INTEGER," +
                        C_LAYOUTS_WIDTH + " INTEGER," +
                        C_LAYOUTS_HEIGHT + " INTEGER," +
                        C_LAYOUTS_NAME + " TEXT," + C_LAYOUTS_DATA + " TEXT)");
            } catch (SQLException e) {
                Log.e(TAG, e.toString());
            }
            try {
                // Only rows whose is_system is not 1 are copied; a row with a NULL is_system is
                // skipped as well, because NULL != 1 does not evaluate to true in SQL.
                db.execSQL("INSERT INTO " + T_BACKUP_LAYOUTS + " (" + C_LAYOUTS_ID + ", " +
                        C_LAYOUTS_WIDTH + ", " +
                        C_LAYOUTS_HEIGHT + ", " +
                        C_LAYOUTS_NAME + ", " +
                        C_LAYOUTS_DATA + ") SELECT " +
                        C_LAYOUTS_ID + ", " +
                        C_LAYOUTS_WIDTH + ", " +
                        C_LAYOUTS_HEIGHT + ", " +
                        C_LAYOUTS_NAME + ", " +
                        C_LAYOUTS_DATA + " FROM " + T_LAYOUTS +
                        " WHERE " + C_LAYOUTS_IS_SYSTEM + " != 1");
            } catch (SQLException e) {
                Log.e(TAG, e.toString());
            }
        }

        private void restoreUserData(SQLiteDatabase db) {
            Log.d(TAG, "restoreUserData");
            try {
                // User rows return with their old _id values, so ids stored elsewhere still match,
                // and is_system is forced to 0. This relies on no default layout using one of
                // those ids, since a clash makes the whole INSERT fail with only a log entry.
                db.execSQL("INSERT INTO " + T_LAYOUTS + " (" + C_LAYOUTS_ID + ", " +
                        C_LAYOUTS_WIDTH + ", " +
                        C_LAYOUTS_HEIGHT + ", " +
                        C_LAYOUTS_NAME + ", " +
                        C_LAYOUTS_DATA + ", " +
                        C_LAYOUTS_IS_SYSTEM + ") SELECT " +
                        C_LAYOUTS_ID + ", " +
                        C_LAYOUTS_WIDTH + ", " +
                        C_LAYOUTS_HEIGHT + ", " +
                        C_LAYOUTS_NAME + ", " +
                        C_LAYOUTS_DATA + ", " +
                        " 0  FROM " + T_BACKUP_LAYOUTS);
            } catch (SQLException e) {
                Log.e(TAG, e.toString());
            }
        }


        private void createTables(SQLiteDatabase db) {
            Log.d(TAG, "createTables");

            // AUTOINCREMENT gives new user layouts ids above any id used before in this table,
            // including the explicit ids of the defaults; because name is NOT NULL, an insert
            // without a name fails.
            db.execSQL("CREATE TABLE " + T_LAYOUTS +
                    " (" + C_LAYOUTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    C_LAYOUTS_IS_SYSTEM + " INTEGER," +
                    C_LAYOUTS_WIDTH + " INTEGER," +
                    C_LAYOUTS_HEIGHT + " INTEGER," +
                    C_LAYOUTS_NAME + " TEXT NOT NULL," +
                    C_LAYOUTS_DATA + " TEXT)");

            // The id column takes its name from C_LAYOUTS_ID, whose text equals C_PKEYS_ID, so the
            // pairing-key queries that use C_PKEYS_ID still find it.
            db.execSQL("CREATE TABLE " + T_PKEYS +
                    " (" + C_LAYOUTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    C_PKEYS_DEVICE_ID + " TEXT NOT NULL," +
                    C_PKEYS_KEY + " TEXT NOT NULL)");
        }

        private void dropTables(SQLiteDatabase db) {
            Log.d(TAG, "dropTables");
            db.execSQL("DROP TABLE IF EXISTS " + T_LAYOUTS);
            db.execSQL("DROP TABLE IF EXISTS " + T_PKEYS);
        }
    }

    /**
     * Takes the db passed in rather than mDb, because mDb is not yet assigned while onCreate or
     * onUpgrade runs inside getWritableDatabase.
     */
    private void insertPredefinedValues(SQLiteDatabase db) {
        Log.d(TAG, "insertPredefinedValues");
        insertDefaultLayouts(db);
    }

    private void insertDefaultLayouts(SQLiteDatabase db) {
        Log.d(TAG, "insertDefaultLayouts");
        ContentValues cv[] = new ContentValues[Layout.DEFAULT_LAYOUTS.length];

        for (int i = 0; i < Layout.DEFAULT_LAYOUTS.length; i++) {
            cv[i] = new ContentValues();
            // Each default's own id is written, so default layouts keep fixed ids across installs
            // and upgrades; the boolean from isSystem is stored as 1 or 0.
            cv[i].put(C_LAYOUTS_ID, Layout.DEFAULT_LAYOUTS[i].getId());
            cv[i].put(C_LAYOUTS_IS_SYSTEM, Layout.DEFAULT_LAYOUTS[i].isSystem());
            cv[i].put(C_LAYOUTS_NAME, Layout.DEFAULT_LAYOUTS[i].getName());
            // Column names cross over here: cols is stored as width and rows as height, matching
            // the reads in getLayouts and getLayoutById.
            cv[i].put(C_LAYOUTS_WIDTH, Layout.DEFAULT_LAYOUTS[i].getCols());
            cv[i].put(C_LAYOUTS_HEIGHT, Layout.DEFAULT_LAYOUTS[i].getRows());
            cv[i].put(C_LAYOUTS_DATA, Layout.DEFAULT_LAYOUTS[i].getData());
            db.insert(T_LAYOUTS, null, cv[i]);
        }
    }

    public List<Layout> getLayouts() {
        List<Layout> result = new ArrayList<Layout>();
        // Reads every row, defaults and user layouts alike; an empty table gives an empty list,
        // never null.
        Cursor c = mDb.rawQuery("SELECT * FROM " + T_LAYOUTS, null);

        while (c.moveToNext()) {
            Layout layout = new Layout();
            layout.setId(c.getInt(c.getColumnIndex(C_LAYOUTS_ID)));
            // Only a stored value of 1 marks a system layout; anything else, including the 0
            // written by addLayout, reads as a user layout.
            layout.setSystem(c.getInt(c.getColumnIndex(C_LAYOUTS_IS_SYSTEM)) == 1);
            layout.setName(c.getString(c.getColumnIndex(C_LAYOUTS_NAME)));
            layout.setCols(c.getInt(c.getColumnIndex(C_LAYOUTS_WIDTH)));
            layout.setRows(c.getInt(c.getColumnIndex(C_LAYOUTS_HEIGHT)));
            layout.setData(c.getString(c.getColumnIndex(C_LAYOUTS_DATA)));
            result.add(layout);
        }

        c.close();

        return result;
    }

    public boolean updateLayout(long id, String data, int width, int height) {
        ContentValues newData = new ContentValues();
        newData.put(C_LAYOUTS_DATA, data);
        newData.put(C_LAYOUTS_WIDTH, width);
        newData.put(C_LAYOUTS_HEIGHT, height);
        // Changes only data and size, leaving name and is_system as they are; the id is bound as
        // text, which SQLite converts to a number when comparing it with the INTEGER column. The
        // result is true when at least one row changed and false for an unknown id.
        return mDb.update(T_LAYOUTS, newData, C_LAYOUTS_ID + " = ? ", new String[] {id + ""}) > 0;
    }

    public int deleteLayout(long id) {
        // Returns the number of rows removed, 0 when no row has that id; there is no is_system
        // filter, so a default layout is removed the same way.
        return mDb.delete(T_LAYOUTS, C_LAYOUTS_ID + " = ? ", new String[] {id + ""});
    }

    public int addLayout(String name, int w, int h, String data) {
        ContentValues newData = new ContentValues();
        newData.put(C_LAYOUTS_IS_SYSTEM, false);
        newData.put(C_LAYOUTS_NAME, name);
        newData.put(C_LAYOUTS_WIDTH, w);
        newData.put(C_LAYOUTS_HEIGHT, h);
        newData.put(C_LAYOUTS_DATA, data);

        // is_system is stored as 0 and _id is left to AUTOINCREMENT; insert returns the new row
        // id, or -1 when it fails, for example on a null name, and that long is narrowed to int.
        return (int) mDb.insert(T_LAYOUTS, null, newData);
    }



    public Layout getLayoutById(long id) {
        Layout result = null;
        // The id is concatenated into the SQL, but as a long it can only contribute digits and a
        // sign. Only the first row is read, and null is returned when no row matches.
        Cursor c = mDb.rawQuery("SELECT * FROM " + T_LAYOUTS + " WHERE " + C_LAYOUTS_ID + " = " + id, null);
        if (c.moveToNext()) {
            result = new Layout();
            result.setId(c.getInt(c.getColumnIndex(C_LAYOUTS_ID)));
            result.setSystem(c.getInt(c.getColumnIndex(C_LAYOUTS_IS_SYSTEM)) == 1);
            result.setName(c.getString(c.getColumnIndex(C_LAYOUTS_NAME)));
            result.setCols(c.getInt(c.getColumnIndex(C_LAYOUTS_WIDTH)));
            result.setRows(c.getInt(c.getColumnIndex(C_LAYOUTS_HEIGHT)));
            result.setData(c.getString(c.getColumnIndex(C_LAYOUTS_DATA)));
        }
        c.close();
        return result;
    }

    public String getPairingKey(String deviceId) {
        String pkey = null;
        // String.valueOf turns a null deviceId into the text "null", so such a lookup only matches
        // a row stored under that exact text.
        Cursor c = mDb.rawQuery("SELECT " +
                C_PKEYS_ID + "," +
                C_PKEYS_KEY + " FROM " +
                T_PKEYS + " WHERE " +
                C_PKEYS_DEVICE_ID + " = ?", new String[] {String.valueOf(deviceId)});

        // If several rows share a device id, the key from the first returned row is used;
        // addPairingKey deletes earlier rows, so normally there is just one.
        if (c != null && c.moveToFirst()) {
            if (c.getCount() > 0) {
                pkey = c.getString(c.getColumnIndex(C_PKEYS_KEY));
            }
        }
        c.close();
        return pkey;
    }

    public long addPairingKey(String deviceId, String pairingKey) {
        ContentValues values = new ContentValues();
        values.put(C_PKEYS_DEVICE_ID, deviceId);
        values.put(C_PKEYS_KEY, pairingKey);
        // Conflicts only arise on _id, which is never set here, so an earlier key for the same
        // device is removed first and the new one replaces it.
        mDb.delete(T_PKEYS, C_PKEYS_DEVICE_ID + " = ?", new String[] {deviceId});
        // Returns the new row id, or -1 if the insert fails.
        return mDb.insertWithOnConflict(T_PKEYS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
