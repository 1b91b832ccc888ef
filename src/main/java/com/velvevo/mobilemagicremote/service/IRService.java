/*
 * Chooses an infrared output path once, when the singleton is built, from the manufacturer, model
 * and Android version, and then sends commands through it. initIR must run before power(): for
 * LG_QREMOTE it obtains an IRBlaster whose callback later loads the device list and notifies the
 * listener, and for ANDROID it fetches ConsumerIrManager and notifies the listener at once.
 * power() sends through whichever path IRType currently names, and close() releases the IRBlaster
 * and clears the singleton so the next getInstance runs detection again.
 */
package com.velvevo.mobilemagicremote.service;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.lge.hardware.IRBlaster.Device;
import com.lge.hardware.IRBlaster.IRAction;
import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;

import java.util.Arrays;

public class IRService {

    private static final String TAG = IRService.class.getSimpleName();

    /**
     * Public and changed later by initIR, which falls back to NONE when no emitter is usable;
     * power() and close() switch on its current value.
     */
    public IR_TYPE IRType = IR_TYPE.NONE;

    private IRBlaster mIR;
    private IRBlasterCallback mIRBlasterCallback;
    private Device[] mDevices;
    private ConsumerIrManager cm;
    private Context mContext;
    private IRBlasterListener mListener;

    //3 mögliche Ausgänge
    // 1.QRemote
    // 2.Android :)
    // 3.keiner
    public static enum IR_TYPE{LG_QREMOTE, ANDROID, NONE};


    public static interface IRBlasterListener {
        public void IRReady();
    }

    /**
     * Compared against Build.MODEL in upper case; these two lists are only consulted inside the
     * constructor branch for the manufacturer check on API 16 to 18.
     */
    private String[] LG_DEVICES_WITH_QREMOTE = new String[]{"LG-H950", "LG-H955", "G-H959", "LG-F510K", "LG-F510L", "LG-F510S", "LGLS996", "LG-D800", "LG-D801", "LG-D802TR", "LG-F320K", "LG-F320L", "LG-F320S", "LG-LS980", "LG-D850", "LG-D851", "LG-D852", "LG-D855", "LG-F400L", "LGUS990", "VS985 4G", "LG-F410S", "LG-F490L", "LG-D838", "LG-H856", "LG-H810PR", "LG-H815A", "LG-H815TR", "LG-H819"};
    private String[] LG_DEVICES_WITH_IRMANAGER = new String[]{"LG-H818", "LG-H818P", "LG-F500", "LG-F500L", "LG-F500S", "LG-F500K", "LG-H815", "LG-H815K", "LG-H815P", "LG-D802"};

    private static IRService sInstance;

    private IRService(Context context) {
        this.mContext = context;
        // LG wenn ja dann wähle davon eine bestimmte Art, die IR Art
        if (Build.MANUFACTURER.contains("LG") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            IRType = IR_TYPE.LG_QREMOTE;
            if (!Arrays.asList(LG_DEVICES_WITH_QREMOTE).contains(Build.MODEL.toUpperCase())) {
                if (Arrays.asList(LG_DEVICES_WITH_IRMANAGER).contains(Build.MODEL.toUpperCase())) {
                    IRType = IR_TYPE.ANDROID;
                } else IRType = IR_TYPE.NONE;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            IRType = IR_TYPE.ANDROID;
        else
            IRType = IR_TYPE.NONE;

        Log.d(TAG, "Creating IRService: " + IRType);
    }

    public static IRService getInstance(Context context) {
        if (sInstance == null) {
            try {
                // An exception from the constructor is swallowed and sInstance stays null, so
                // callers can receive null.
                sInstance = new IRService(context);
            } catch (Exception ex) {
            }
        }
        return sInstance;
    }


    //HARDWARE INIT
    //a. für QRemote
    //b. für Android
    //return ob es geklappt hat in einen boolean mit true oder false.

    public boolean initIR(IRBlasterListener listener) {
        boolean result = false;
        Log.d(TAG, "initializing IR");
        // Stored before the switch because both paths report readiness through mListener, which
        // must be non-null by then.
        mListener = listener;
        switch (IRType) {
            case LG_QREMOTE:
                try {
                    //#QREMOTE
                    if (IRBlaster.isSdkSupported(mContext)) {
                        mIRBlasterCallback = new IRBlasterCallback() {
                            public void IRBlasterReady() {
                                Log.d(TAG, "IRBlasterReady");
                                try {
                                    // Runs when the IRBlaster SDK reports readiness, which can be
                                    // after initIR has returned; mDevices is filled here and is
                                    // what power() loops over.
                                    mDevices = mIR.getDevices();
                                    if (mDevices != null && mDevices.length >= 1) {

                                        //below KitKat (API 19) an LG TV device is required
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                            boolean hasTVDevices = false;
                                            for (Device d : mDevices) {
                                                // Readiness is signalled only if some configured
                                                // device has type "tv" and brand "lg", both compared
                                                // ignoring case; otherwise the method returns and
                                                // the listener is never called.
                                                if ("tv".equalsIgnoreCase(d.DeviceTypeName) && "lg".equalsIgnoreCase(d.Brand))
                                                    hasTVDevices = true;
                                            }
                                            if (!hasTVDevices)
                                                return;
                                        }

                                        mListener.IRReady();
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                            public void learnIRCompleted(int i) {
                                Log.d(TAG, "IRBlasterReady: " + i);
                            }

                            public void newDeviceId(int i) {
                                Log.d(TAG, "newDeviceId: " + i);
                            }
                        };
                        // mIR is set synchronously here, so initIR's result shows that the blaster
                        // object exists, not that its ready callback has run.
                        mIR = IRBlaster.getIRBlaster(mContext, mIRBlasterCallback);
                    } else {
                        Log.d(TAG, "QRemote doesn't supported");
                    }
                } catch (Exception ignore) {
                }
                // True only when getIRBlaster returned an object; if the SDK check fails or
                // anything throws, mIR keeps its earlier value, which is null on a fresh instance.
                result = mIR != null;
                break;
            case ANDROID:
                try {
                    //#Android
                    cm = (ConsumerIrManager) mContext.getSystemService(Context.CONSUMER_IR_SERVICE);
                    // Without an emitter IRType becomes NONE, so later power() calls send nothing,
                    // and the break leaves the result false.
                    if (cm == null || !cm.hasIrEmitter()) {
                        Log.d(TAG, "Not emitter found changed type to " + IR_TYPE.NONE);
                        IRType = IR_TYPE.NONE;
                        break;
                    } else {
                        //notify the listener that IR is ready
                        mListener.IRReady();
                    }
                } catch (NoClassDefFoundError ex) {
                    IRType = IR_TYPE.NONE;
                    break;
                }
                result = cm != null;
                break;
        }
        return result;
    }


    // CLOSE
    //a. für QRemote
    public void close() {
        Log.d(TAG, "closing IR");
        // Only LG_QREMOTE holds an object to release; for ANDROID and NONE this only clears the
        // singleton.
        switch (IRType) {
            case LG_QREMOTE:
                if (mIR != null) {
                    mIR.close();
                }
                break;
        }
        // Makes the next getInstance build a new object and rerun detection.
        sInstance = null;
    }


    /**
     * Raw pattern passed to transmit and sendIRPattern with a 38000 Hz carrier; ConsumerIrManager
     * reads such a pattern as alternating on and off durations in microseconds.
     */
    private int[] LGTVPower = new int[]{9000, 4500, 578, 552, 578, 552, 578, 1684, 578, 552, 578, 552, 578, 552, 578, 552, 578, 552, 578, 1684, 578, 1684, 578, 552, 578, 1684, 578, 1684, 578, 1684, 578, 1684, 578, 1684, 578, 552, 578, 552, 578, 552, 578, 1684, 578, 552, 578, 552, 578, 552, 578, 552, 578, 1684, 578, 1684, 578, 1684, 578, 552, 578, 1684, 578, 1684, 578, 1684, 578, 1684, 578, 39342, 9000, 2236, 578, 96184, 9000, 2236, 578, 96184};

    //KEY COMMANDS
    public void power() {
        Log.d(TAG, "power");
        switch (IRType) {
            case ANDROID:
                // The emitter is checked again on each call, and nothing is sent until initIR has
                // set cm.
                if (cm != null && cm.hasIrEmitter()) {
                    Log.d(TAG, "sending LGTVPower");
                    cm.transmit(38000, LGTVPower);
                }
                break;
            case LG_QREMOTE:
                if (mIR != null && mDevices != null && mDevices.length > 0) {
                    try {
                        // Every device whose type name equals "TV", ignoring case, receives an
                        // IRAction built from its id and the fixed arguments 1 and 0; devices of
                        // other types are skipped.
                        for (Device device : mDevices) {
                            if ("TV".equalsIgnoreCase(device.DeviceTypeName)) {
                                mIR.sendIR(new IRAction(device.Id, 1, 0));
                            }
                        }
                        // On API 19 or later the raw pattern is also sent, after the per-device
                        // actions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Log.d(TAG, "send raw power command");
                            mIR.sendIRPattern(38000, LGTVPower);
                        }
                    } catch (NullPointerException e) {
                        Log.d(TAG, "NPE sending IR power signal");
                    }
                }
                break;
        }
    }

    /**
     * Replaces the receiver of later readiness signals, including an IRBlaster ready callback that
     * arrives after initIR has returned.
     */
    public void setListener(IRBlasterListener listener) {
        this.mListener = listener;
    }

}
