/*
 * Holds process-wide state for the remote: user settings kept in a private SharedPreferences file,
 * grid metrics derived from the screen, the three active layouts, and the connected TV, whose
 * Connect SDK capabilities are handed out by static getters. onCreate runs these steps in order:
 * it initialises device discovery, loads settings into the static fields, derives the cell size
 * and screen diagonal from the display metrics, then resolves the layouts from the stored ids.
 * Other code reads and writes the static fields directly, and saveSettings persists them. Because
 * these members are static, every activity in the process shares one copy.
 */
package com.velvevo.mobilemagicremote;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.ExternalInputControl;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MouseControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.VolumeControl;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velvevo.mobilemagicremote.model.Layout;
import com.velvevo.mobilemagicremote.model.TVState;
import com.velvevo.mobilemagicremote.service.DataService;

import java.util.List;

public class App extends Application {

    static {
        Log.d("App", "=======================================");
        Log.d("App", "static App constructor");
    }

    /**
     * Constants
     */
    private static final String TAG = App.class.getSimpleName();
    static final String PREFS_NAME = "APP_SETTINGS";
    /**
     * Matches exactly six two-digit hex groups joined by colons, anchored at both ends. Letters of
     * either case pass; dashes, spaces or a missing group fail.
     */
    public final static String MAC_ADDRESS_PATTERN = "^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})$";


    public static final long VIBRATION_TIME = 100;

    static final int PERMISSION_REQUEST_SD = 1;
    static final int SENSOR_DELAY = SensorManager.SENSOR_DELAY_GAME;
    /**
     * Upper-case substrings that isModelSupported searches for in the upper-cased model number;
     * any hit marks the model as unsupported.
     */
    private static final String[] NOT_SUPPORTED_MODELS = {
            "LH55",
            "LH56",
            "LH57",
            "LH58"
    };

    /**
     * Display and grid
     */
    public static int sGridCols = 40;
    public static int sGridRows = 0;
    /**
     * Half the density scale, set in onCreate; at density 3.0 it is 1.5.
     */
    public static float sDpSize;
    public static float sDensityScale;
    /**
     * Screen diagonal in inches, computed in onCreate from pixel size over physical dots per inch.
     */
    public static double sScreenInches;
    /**
     * Width of one grid cell in pixels. 6 holds only until onCreate replaces it with the screen
     * width divided by sGridCols.
     */
    private static int sCellSize = 6;
    /**
     * A tenth of the cell size in pixels. It is recomputed only in onCreate, so later setCellSize
     * calls do not update it.
     */
    public static float s10thCell;
    /**
     * Horizontal offset of the grid in pixels: the width left over by whole cells, split on both
     * sides.
     */
    public static int sGridSpan = 0;

    /**
     * Permissions mask
     */
    static final String[] PERMISSIONS_SD = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };


    /**
     * User Settings
     */
    // Input - gyroscope
    public static boolean sUseGyroscope = false;
    /**
     * The gyroscope picked in loadSettings: the platform default, or the listed sensor whose name
     * equals the saved name.
     */
    public static Sensor sGyroscope = null;
    public static List<Sensor> sGyroscopes = null;
    /**
     * The saved sensor name; loadSettings reads it only when the gyroscope is enabled.
     */
    private static String sGyroscopeId = null;
    /**
     * Each sensitivity is meant to stay at or below its matching MAX_ constant. loadSettings reads
     * the stored value back unchanged.
     */
    public static float sGyroscopeSensitivity = 50;
    static final float MAX_GYROSCOPE_SENSITIVITY = 100;
    // Input - mouse
    public static boolean sUsePointerAcceleration = true;
    public static boolean sInvertXAxis = false;
    public static boolean sInvertYAxis = false;
    // Input - wheel
    public static boolean sInvertWheel = false;

    // Output
    public static boolean sSoundOnClick = false;
    public static boolean sVibrateOnClick = false;

    //Input - wheel
    public static float sWheelSensitivity = 25;
    static final float MAX_WHEEL_SENSITIVITY = 50;

    //Input - touch
    public static boolean sUseTouchAcceleration = true;
    public static float sTouchSensitivity = 50;
    static final float MAX_TOUCH_SENSITIVITY = 100;

    // Appearance - buttons
    public static int sButtonsAlpha = 127;
    static final int MAX_BUTTONS_ALPHA = 255;

    /**
     * Null until a value is stored. saveSettings writes whatever is here, including null.
     */
    public static String sMacAddress = null;
    public static boolean sAutoConnect = false;

    /**
     * Identifier of the last device. saveSettings writes it only when it is non-null, so clearing
     * the field does not erase the stored value.
     */
    public static String sRecentDeviceId = null;

    /**
     * Layout
     */
    static final int DEFAULT_MAIN_LAYOUT = Layout.MAIN.getId();
    static final int DEFAULT_LEFT_LAYOUT = Layout.TOUCH_PAD.getId();
    static final int DEFAULT_RIGHT_LAYOUT = Layout.PLAYBACK.getId();

    public static int sLeftLayoutId = DEFAULT_LEFT_LAYOUT;
    public static int sMainLayoutId = DEFAULT_MAIN_LAYOUT;
    public static int sRightLayoutId = DEFAULT_RIGHT_LAYOUT;
    public static Layout[] sLayouts = new Layout[3]; // left layout, main layout, right layout


    /**
     * Default app state
     */
    private static final boolean DEFAULT_USE_GYROSCOPE = true;
    private static final float DEFAULT_GYROSCOPE_SENSITIVITY = 50;
    private static final boolean DEFAULT_USE_POINTER_ACCELERATION = true;
    private static final boolean DEFAULT_INVERT_X_AXIS = false;
    private static final boolean DEFAULT_INVERT_Y_AXIS = false;
    private static final boolean DEFAULT_INVERT_WHEEL = false;
    private static final boolean DEFAULT_SOUND_ON_CLICK = true;
    private static final boolean DEFAULT_VIBRATE_ON_CLICK = true;
    private static final float DEFAULT_WHEEL_SENSITIVITY = 25;
    private static final boolean DEFAULT_USE_TOUCH_ACCELERATION = true;
    private static final float DEFAULT_TOUCH_SENSITIVITY = 50;
    private static final int DEFAULT_BUTTONS_ALPHA = 127;
    private static final boolean DEFAULT_AUTO_CONNECT = true;

    /**
     * Settings keys
     */
    private static final String SETTINGS_LEFT_LAYOUT_ID = "left_layout_id4";
    private static final String SETTINGS_MAIN_LAYOUT_ID = "main_layout_id4";
    private static final String SETTINGS_RIGHT_LAYOUT_ID = "right_layout_id4";

    private static final String SETTINGS_BUTTONS_ALPHA = "buttons_alpha";
    private static final String SETTINGS_USE_GYROSCOPE = "use_gyroscope";
    private static final String SETTINGS_GYROSCOPE_SENSITIVITY = "gyroscope_sensitivity";
    private static final String SETTINGS_GYROSCOPE = "gyroscope";

    private static final String SETTINGS_USE_POINTER_ACCELERATION = "use_pointer_acceleration";
    private static final String SETTINGS_INVERT_X_AXIS = "invert_x_axis";
    private static final String SETTINGS_INVERT_Y_AXIS = "invert_y_axis";

    private static final String SETTINGS_INVERT_WHEEL = "invert_wheel";

    private static final String SETTINGS_SOUND_ON_CLICK = "sound_on_click";
    private static final String SETTINGS_VIBRATE_ON_CLICK = "vibrate_on_click";
    private static final String SETTINGS_WHEEL_SENSITIVITY = "wheel_sensitivity";

    private static final String SETTINGS_USE_TOUCH_ACCELERATION = "use_touch_acceleration";
    private static final String SETTINGS_TOUCH_SENSITIVITY = "touch_sensitivity";

    private static final String SETTINGS_MAC_ADDRESS = "mac_address";
    private static final String SETTINGS_AUTO_CONNECT = "auto_connect";

    private static final String SETTINGS_RECENT_DEVICE_ID = "recent_device_id";

    /**
     * Helpers
     */
    private Vibrator mVibrator;
    private SensorManager mSensorManager;

    /**
     * Ganalytics
     */
    private Tracker mTracker;

    public static boolean sIsDrag = false;

    /**
     * The currently selected TV. Every capability getter below returns null while it is null.
     */
    public static ConnectableDevice sTV;

    /**
     * Null until newTvState is first called.
     */
    private static TVState sTvState;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");
        // Discovery is initialised first, before settings and layouts, with the application
        // context so that it is not tied to any one activity.
        DiscoveryManager.init(getApplicationContext());

        // Settings must load before reloadLayouts, which reads the layout ids set here.
        loadSettings();

        // init scale
        sDensityScale = getResources().getDisplayMetrics().density;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        sDpSize = sDensityScale * 0.5f;
        Log.d(TAG, "Density: " + sDensityScale + ", DP size: " + sDpSize);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Redefine grid
        double x = screenWidth / dm.xdpi;
        double y = screenHeight / dm.ydpi;
        // Integer division drops the remainder: 1080 / 40 gives 27 px per cell, and 1100 / 40 also
        // gives 27, with 20 px left over.
        setCellSize(screenWidth / sGridCols);
        sScreenInches = Math.sqrt(x * x + y * y);
        // Reads the cell size just set, so it must come after setCellSize; 27 px gives 2.7.
        s10thCell = sCellSize / 10f;
        Log.d(TAG, String.format("Screen params: %dx%d (%.2fx%.2f = %.2f\") 1/10 = %.2f", screenWidth, screenHeight, x, y, sScreenInches, s10thCell));

        // Runs last, using the layout ids that loadSettings has just read.
        reloadLayouts();
    }

    /**
     * Get
     *
     * @return current used cell size
     */
    public static int getCellSize() {
        return sCellSize;
    }

    /**
     * Set
     *
     * @param cellSize cell size
     */
    public static void setCellSize(int cellSize) {
        // Logs and assigns only when the value changes; passing the current size does nothing.
        if (cellSize != sCellSize) {
            Log.d(TAG, "setCellSize(" + cellSize + ")");
            sCellSize = cellSize;
        }
    }

    /**
     * Load app layouts
     */
    public void reloadLayouts() {
        Log.d(TAG, "reloadLayouts");
        // Each slot is looked up by its saved id. Any slot that comes back null is refilled from
        // that side's default id.
        sLayouts[0] = DataService.getInstance(this).getLayoutById(sLeftLayoutId);
        sLayouts[1] = DataService.getInstance(this).getLayoutById(sMainLayoutId);
        sLayouts[2] = DataService.getInstance(this).getLayoutById(sRightLayoutId);
        if (sLayouts[0] == null) {
            sLayouts[0] = DataService.getInstance(this).getLayoutById(DEFAULT_LEFT_LAYOUT);
        }
        if (sLayouts[1] == null) {
            sLayouts[1] = DataService.getInstance(this).getLayoutById(DEFAULT_MAIN_LAYOUT);
        }
        if (sLayouts[2] == null) {
            sLayouts[2] = DataService.getInstance(this).getLayoutById(DEFAULT_RIGHT_LAYOUT);
        }

        // initButtons runs on all three slots after they are filled, with the application context.
        // Callers that change a layout id must call this method again for the change to show.
        for (int i = 0; i < sLayouts.length; i++) {
            sLayouts[i].initButtons(getApplicationContext());
        }
    }


    /**
     * @return App version
     */
    public String getAppVersion() {
        // Returns the manifest versionName, or null if the package lookup fails.
        String appVersion = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Load application settings
     */
    public void loadSettings() {
        Log.d(TAG, "load app settings");
        // Reads the same private preferences file that saveSettings writes. Each getter falls back
        // to its default when the key is missing.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Appearance - layouts
        sLeftLayoutId = settings.getInt(SETTINGS_LEFT_LAYOUT_ID, DEFAULT_LEFT_LAYOUT);
        sMainLayoutId = settings.getInt(SETTINGS_MAIN_LAYOUT_ID, DEFAULT_MAIN_LAYOUT);
        sRightLayoutId = settings.getInt(SETTINGS_RIGHT_LAYOUT_ID, DEFAULT_RIGHT_LAYOUT);

        // Appearance - buttons
        sButtonsAlpha = settings.getInt(SETTINGS_BUTTONS_ALPHA, DEFAULT_BUTTONS_ALPHA);
        // Input - gyroscope
        sUseGyroscope = settings.getBoolean(SETTINGS_USE_GYROSCOPE, DEFAULT_USE_GYROSCOPE);
        sGyroscopeSensitivity = settings.getFloat(SETTINGS_GYROSCOPE_SENSITIVITY, DEFAULT_GYROSCOPE_SENSITIVITY);

        // The sensor manager is fetched every time, but sensors are looked up only when the
        // gyroscope is enabled. Otherwise sGyroscope and sGyroscopes keep their previous values.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sUseGyroscope) {
            sGyroscopeId = settings.getString(SETTINGS_GYROSCOPE, "");
            // Starts from the platform default. The loop replaces it with the listed gyroscope
            // whose name equals the saved one; if names repeat, the last match wins, and if none
            // match, the default stays. The list is fetched only when a default exists.
            sGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sGyroscope != null) {
                sGyroscopes = mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
                for (int i = 0; i < sGyroscopes.size(); i++) {
                    Sensor s = sGyroscopes.get(i);
                    Log.d(TAG, "GYROSCOPE :" + s.getName() + " (" + s.getVendor() + ")");
                    if (sGyroscopeId.equals(s.getName())) {
                        sGyroscope = s;
                    }
                }
            }
        }

        // Input - mouse
        sUsePointerAcceleration = settings.getBoolean(SETTINGS_USE_POINTER_ACCELERATION, DEFAULT_USE_POINTER_ACCELERATION);
        sInvertXAxis = settings.getBoolean(SETTINGS_INVERT_X_AXIS, DEFAULT_INVERT_X_AXIS);
        sInvertYAxis = settings.getBoolean(SETTINGS_INVERT_Y_AXIS, DEFAULT_INVERT_Y_AXIS);

        sInvertWheel = settings.getBoolean(SETTINGS_INVERT_WHEEL, DEFAULT_INVERT_WHEEL);

        // Output
        sSoundOnClick = settings.getBoolean(SETTINGS_SOUND_ON_CLICK, DEFAULT_SOUND_ON_CLICK);
        sVibrateOnClick = settings.getBoolean(SETTINGS_VIBRATE_ON_CLICK, DEFAULT_VIBRATE_ON_CLICK);

        sWheelSensitivity = settings.getFloat(SETTINGS_WHEEL_SENSITIVITY, DEFAULT_WHEEL_SENSITIVITY);

        sUseTouchAcceleration = settings.getBoolean(SETTINGS_USE_TOUCH_ACCELERATION, DEFAULT_USE_TOUCH_ACCELERATION);
        sTouchSensitivity = settings.getFloat(SETTINGS_TOUCH_SENSITIVITY, DEFAULT_TOUCH_SENSITIVITY);

        // Null when nothing has been saved.
        sMacAddress = settings.getString(SETTINGS_MAC_ADDRESS, null);
        sAutoConnect = settings.getBoolean(SETTINGS_AUTO_CONNECT, DEFAULT_AUTO_CONNECT);

        sRecentDeviceId = settings.getString(SETTINGS_RECENT_DEVICE_ID, null);
        Log.d(TAG, "load recentDeviceId: " + sRecentDeviceId);
    }

    /**
     * Save application settings
     */
    void saveSettings() {
        Log.d(TAG, "save app settings");
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Appearance - layouts
        editor.putInt(SETTINGS_LEFT_LAYOUT_ID, sLeftLayoutId);
        editor.putInt(SETTINGS_MAIN_LAYOUT_ID, sMainLayoutId);
        editor.putInt(SETTINGS_RIGHT_LAYOUT_ID, sRightLayoutId);
        // Appearance - buttons
        editor.putInt(SETTINGS_BUTTONS_ALPHA, sButtonsAlpha);
        // Input - gyroscope
        editor.putBoolean(SETTINGS_USE_GYROSCOPE, sUseGyroscope);
        editor.putFloat(SETTINGS_GYROSCOPE_SENSITIVITY, sGyroscopeSensitivity);
        // The gyroscope name is written only when the gyroscope is in use and found. Turning it
        // off therefore leaves the last saved choice in storage.
        if (sUseGyroscope && sGyroscope != null) {
            editor.putString(SETTINGS_GYROSCOPE, sGyroscope.getName());
        }
        // Input - mouse
        editor.putBoolean(SETTINGS_USE_POINTER_ACCELERATION, sUsePointerAcceleration);
        editor.putBoolean(SETTINGS_INVERT_X_AXIS, sInvertXAxis);
        editor.putBoolean(SETTINGS_INVERT_Y_AXIS, sInvertYAxis);

        editor.putBoolean(SETTINGS_INVERT_WHEEL, sInvertWheel);

        // Output
        editor.putBoolean(SETTINGS_SOUND_ON_CLICK, sSoundOnClick);
        editor.putBoolean(SETTINGS_VIBRATE_ON_CLICK, sVibrateOnClick);

        editor.putFloat(SETTINGS_WHEEL_SENSITIVITY, sWheelSensitivity);

        editor.putBoolean(SETTINGS_USE_TOUCH_ACCELERATION, sUseTouchAcceleration);
        editor.putFloat(SETTINGS_TOUCH_SENSITIVITY, sTouchSensitivity);

        // In SharedPreferences, putting a null string removes the key, so a cleared MAC address is
        // dropped from storage.
        editor.putString(SETTINGS_MAC_ADDRESS, sMacAddress);
        editor.putBoolean(SETTINGS_AUTO_CONNECT, sAutoConnect);

        if (sRecentDeviceId != null) {
            editor.putString(SETTINGS_RECENT_DEVICE_ID, sRecentDeviceId);
            Log.d(TAG, "save recentDeviceId: " + sRecentDeviceId);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // this call does not block.
        editor.apply();

    }

    /**
     * Global application state
     */
    public static TVState getTvState() {
        return sTvState;
    }

    /**
     * Replaces any previous state with a fresh TVState; a caller still holding the old object
     * keeps the old one.
     */
    public static void newTvState() {
        sTvState = new TVState();
    }

    /**
     * Capabilities: MouseControl
     *
     * @return current used MouseControl
     */
    public static MouseControl getMouse() {
        // Null when no TV is selected; otherwise whatever capability object the device returns.
        return (sTV != null) ? sTV.getCapability(MouseControl.class) : null;
    }

    /**
     * Capabilities: KeyControl
     *
     * @return current used Keys
     */
    public static KeyControl getKeyControl() {
        return (sTV != null) ? sTV.getCapability(KeyControl.class) : null;
    }

    /**
     * Capabilities: Launcher
     *
     * @return current used Control
     */
    public static Launcher getLauncher() {
        return (sTV != null) ? sTV.getCapability(Launcher.class) : null;
    }

    /**
     * Capabilities: TVControl
     *
     * @return current used Control
     */
    public static TVControl getTVControl() {
        return (sTV != null) ? sTV.getCapability(TVControl.class) : null;
    }

    /**
     * Capabilities: MediaControl
     *
     * @return current used Control
     */
    public static MediaControl getMediaControl() {
        return (sTV != null) ? sTV.getCapability(MediaControl.class) : null;
    }

    /**
     * Capabilities: VolumeControl
     *
     * @return current used Control
     */
    public static VolumeControl getVolumeControl() {
        return (sTV != null) ? sTV.getCapability(VolumeControl.class) : null;
    }

    /**
     * Capabilities: TextInputControl
     *
     * @return current used Control
     */
    public static TextInputControl getTextInputControl() {
        return (sTV != null) ? sTV.getCapability(TextInputControl.class) : null;
    }

    /**
     * Capabilities: ExternalInputControl
     *
     * @return current used Control
     */
    public static ExternalInputControl getExternalInputControl() {
        return (sTV != null) ? sTV.getCapability(ExternalInputControl.class) : null;
    }

    /**
     * Capabilities: PowerControl
     *
     * @return current used Control
     */
    public static PowerControl getPowerControl() {
        return (sTV != null) ? sTV.getCapability(PowerControl.class) : null;
    }

    /**
     * Null until setVibrator has been called.
     */
    public Vibrator getVibrator() {
        return mVibrator;
    }

    public void setVibrator(Vibrator vibrator) {
        mVibrator = vibrator;
    }

    /**
     * EULA
     */
    public boolean isEULAAccepted() {
        // Acceptance is stored per app version, under "eula_" plus the versionName. A new version
        // therefore reads false until it is accepted again.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean("eula_" + getAppVersion(), false);
    }

    /**
     * Ganalytics
     */
    synchronized Tracker getTracker() {
        // Created lazily on the first call. The method is synchronized, so simultaneous first
        // calls share one tracker. The tracker uses verbose logging, is configured from the
        // ganalytics XML resource, and has advertising-id collection enabled.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);
            mTracker = analytics.newTracker(R.xml.ganalytics);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    public static boolean isModelSupported(String modelNumber) {
        // A null model counts as supported. Otherwise the model is upper-cased and checked for
        // each listed substring anywhere in it: for example, 55lh5700 becomes 55LH5700, contains
        // LH57, and returns false.
        if (modelNumber != null) {
            modelNumber = modelNumber.toUpperCase();
            for (String model : NOT_SUPPORTED_MODELS) {
                if (modelNumber.contains(model)) {
                    return false;
                }
            }
        }

        return true;
    }
}
