/*
 * Connects a settings screen to the static preference fields on App. onCreate gets the DataService
 * singleton and the App instance. findViews caches every widget, and then initValues copies each
 * static value into its widget and adds listeners that write edits straight back to those statics.
 * Choosing a layout also asks App to reload its layouts, the gyroscope list comes from
 * App.sGyroscopes, and a MAC address is stored only when it fully matches App.MAC_ADDRESS_PATTERN.
 * Edits are not saved one by one: onPause calls App.saveSettings, which writes everything changed
 * while the screen was open.
 */
package com.velvevo.mobilemagicremote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevo.mobilemagicremote.adapter.SensorAdapter;
import com.velvevo.mobilemagicremote.dialog.LayoutSelectionDialog;
import com.velvevo.mobilemagicremote.model.Layout;
import com.velvevo.mobilemagicremote.service.DataService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsActivity  extends BaseActivity {
    private static final String TAG = "Settings";

    private TextView mTextViewLeftLayout;
    private TextView mTextViewMainLayout;
    private TextView mTextViewRightLayout;

    private Button mButtonSelectLeftLayout;
    private Button mButtonSelectMainLayout;
    private Button mButtonSelectRightLayout;

    private SeekBar mSeekBarButtonsAlpha;
    private TextView mTextViewButtonsAlpha;

    private SeekBar mSeekBarGyroscopeSensitivity;
    private TextView mTextViewGyroscopeSensitivity;

    private CheckBox mCheckBoxUsePointerAcceleration;
    private CheckBox mCheckBoxInvertXAxis;
    private CheckBox mCheckBoxInvertYAxis;

    private CheckBox mCheckBoxAutoConnect;
    private CheckBox mCheckBoxSoundOnClick;
    private CheckBox mCheckBoxVibrateOnClick;

    private TextView mTextViewGyroscope;
    private Button mButtonSelectGyroscope;
    private Switch mSwitchUseGyroscope;

    private SeekBar mSeekBarWheelSensitivity;
    private CheckBox mCheckBoxInvertWheel;
    private TextView mTextViewWheelSensitivity;

    private CheckBox mCheckBoxUseTouchAcceleration;
    private SeekBar mSeekBarTouchSensitivity;
    private TextView mTextViewTouchSensitivity;

    private DataService mDataService;
    private App mApp;

    private TextView mTextViewMacAddress;

    private Button mButtonChangeMacAddress;

    /**
     * Looks up every widget in activity_settings once. It must run after setContentView and before
     * initValues, because each listener and each initial value in initValues reads these fields.
     */
    private void findViews() {
        mTextViewLeftLayout = (TextView) findViewById(R.id.tv_settings_left_layout);
        mTextViewMainLayout = (TextView) findViewById(R.id.tv_settings_main_layout);
        mTextViewRightLayout = (TextView) findViewById(R.id.tv_settings_right_layout);

        mButtonSelectLeftLayout = (Button) findViewById(R.id.btn_settings_select_left_layout);
        mButtonSelectMainLayout = (Button) findViewById(R.id.btn_settings_select_main_layout);
        mButtonSelectRightLayout = (Button) findViewById(R.id.btn_settings_select_right_layout);

        mSeekBarButtonsAlpha = (SeekBar) findViewById(R.id.sb_settings_buttons_alpha);
        mTextViewButtonsAlpha = (TextView) findViewById(R.id.tv_settings_buttons_alpha_value);

        mSwitchUseGyroscope= (Switch) findViewById(R.id.sw_settings_use_gyroscope);

        mTextViewGyroscope = (TextView) findViewById(R.id.tv_settings_gyroscope);
        mTextViewGyroscopeSensitivity = (TextView) findViewById(R.id.tv_settings_gyroscope_sensitivity);
        mButtonSelectGyroscope = (Button) findViewById(R.id.btn_settings_select_gyroscope);
        mSeekBarGyroscopeSensitivity = (SeekBar) findViewById(R.id.sb_settings_gyroscope_sensitivity);

        mCheckBoxUsePointerAcceleration = (CheckBox) findViewById(R.id.cb_settings_pointer_acceleration);
        mCheckBoxInvertXAxis = (CheckBox) findViewById(R.id.cb_settings_invert_x);
        mCheckBoxInvertYAxis = (CheckBox) findViewById(R.id.cb_settings_invert_y);

        mCheckBoxAutoConnect = (CheckBox) findViewById(R.id.cb_settings_auto_connect);
        mCheckBoxSoundOnClick = (CheckBox) findViewById(R.id.cb_settings_play_sound_on_click);
        mCheckBoxVibrateOnClick = (CheckBox) findViewById(R.id.cb_settings_vibrate_on_click);

        mSeekBarWheelSensitivity = (SeekBar)  findViewById(R.id.sb_settings_wheel_sensitivity);
        mTextViewWheelSensitivity= (TextView) findViewById(R.id.tv_settings_wheel_sensitivity);
        mCheckBoxInvertWheel = (CheckBox) findViewById(R.id.cb_settings_invert_wheel);

        mCheckBoxUseTouchAcceleration = (CheckBox) findViewById(R.id.cb_settings_use_touch_acceleration);
        mSeekBarTouchSensitivity = (SeekBar) findViewById(R.id.sb_settings_touch_sensitivity);
        mTextViewTouchSensitivity= (TextView) findViewById(R.id.tv_settings_touch_sensitivity);

        mTextViewMacAddress = (TextView) findViewById(R.id.tv_settings_mac);
        mButtonChangeMacAddress = (Button) findViewById(R.id.btn_settings_change_mac);
    }

    /**
     * Sets each control from its App static, then attaches its listener. Controls are set before
     * their listeners are attached, so this first sync does not trigger them. Each seek bar
     * follows the same steps: set the max, set the progress, attach the listener, then call the
     * listener directly. The direct call is needed because setProgress ran with no listener
     * attached, so the value label would otherwise stay empty.
     */
    private void initValues() {
        // A negative id means no layout is chosen. An id that DataService no longer knows is
        // skipped too. In both cases the label keeps the text from the layout file.
        if (App.sLeftLayoutId >= 0 && mDataService.getLayoutById(App.sLeftLayoutId) != null) {
            mTextViewLeftLayout.setText(mDataService.getLayoutById(App.sLeftLayoutId).getName());
        }

        mButtonSelectLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutSelectionDialog dialog = new LayoutSelectionDialog(SettingsActivity.this);
                dialog.setOnLayoutSelectedListener(new LayoutSelectionDialog.OnLayoutSelectionDialogListener() {
                    @Override
                    public void onLayoutSelected(Layout layout) {
                        // Stores the chosen id first and then calls reloadLayouts, so that App
                        // rebuilds its layouts with the new id before the label changes. The main
                        // and right handlers below do the same for their own slot.
                        App.sLeftLayoutId=layout.getId();
                        mApp.reloadLayouts();
                        mTextViewLeftLayout.setText(layout.getName());
                    }
                });
                dialog.show();
            }
        });

        if (App.sMainLayoutId >= 0 && mDataService.getLayoutById(App.sMainLayoutId) != null) {
            mTextViewMainLayout.setText(mDataService.getLayoutById(App.sMainLayoutId).getName());
        }

        mButtonSelectMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutSelectionDialog dialog = new LayoutSelectionDialog(SettingsActivity.this);
                dialog.setOnLayoutSelectedListener(new LayoutSelectionDialog.OnLayoutSelectionDialogListener() {
                    @Override
                    public void onLayoutSelected(Layout layout) {
                        App.sMainLayoutId=layout.getId();
                        mApp.reloadLayouts();
                        mTextViewMainLayout.setText(layout.getName());
                    }
                });
                dialog.show();
            }
        });

        if (App.sRightLayoutId>=0 && mDataService.getLayoutById(App.sRightLayoutId) != null) {
            mTextViewRightLayout.setText(mDataService.getLayoutById(App.sRightLayoutId).getName());
        }

        mButtonSelectRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutSelectionDialog dialog = new LayoutSelectionDialog(SettingsActivity.this);
                dialog.setOnLayoutSelectedListener(new LayoutSelectionDialog.OnLayoutSelectionDialogListener() {
                    @Override
                    public void onLayoutSelected(Layout layout) {
                        App.sRightLayoutId=layout.getId();
                        mApp.reloadLayouts();
                        mTextViewRightLayout.setText(layout.getName());
                    }
                });
                dialog.show();
            }
        });

        // The max is set before the progress because SeekBar clamps progress to its current max.
        // If the order were reversed, a stored value above the default max of 100 would be cut
        // down.
        mSeekBarButtonsAlpha.setMax(App.MAX_BUTTONS_ALPHA);
        mSeekBarButtonsAlpha.setProgress(App.sButtonsAlpha);
        mSeekBarButtonsAlpha.setOnSeekBarChangeListener(onButtonsAlphaChanged);
        // Passes the stored value through the listener. This writes the same value back to
        // App.sButtonsAlpha and fills in the value label.
        onButtonsAlphaChanged.onProgressChanged(mSeekBarButtonsAlpha, App.sButtonsAlpha, true);

        // The switch is enabled only when a sensor is selected. The four gyroscope controls are
        // enabled only when there is a sensor and gyroscope use is also on. Otherwise they keep
        // the enabled state set in the layout.
        if (App.sGyroscope != null) {
            mTextViewGyroscope.setText(App.sGyroscope.getName());
            mSwitchUseGyroscope.setEnabled(true);

            if (App.sUseGyroscope) {
                mSeekBarGyroscopeSensitivity.setEnabled(true);
                mCheckBoxUsePointerAcceleration.setEnabled(true);
                mCheckBoxInvertXAxis.setEnabled(true);
                mCheckBoxInvertYAxis.setEnabled(true);
            }
        }
        // Checked before the listener is attached, so the initial value does not run the handler
        // below.
        mSwitchUseGyroscope.setChecked(App.sUseGyroscope);
        mSwitchUseGyroscope.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the flag and switches the sensitivity bar, pointer acceleration and both
                // axis checkboxes on or off together, so they match the switch.
                App.sUseGyroscope = isChecked;
                mSeekBarGyroscopeSensitivity.setEnabled(isChecked);
                mCheckBoxUsePointerAcceleration.setEnabled(isChecked);
                mCheckBoxInvertXAxis.setEnabled(isChecked);
                mCheckBoxInvertYAxis.setEnabled(isChecked);
            }
        });
        mButtonSelectGyroscope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext())
                        .setTitle(getString(R.string.settings_select_sensor));

                // The index "which" is used directly as an index into App.sGyroscopes. This
                // depends on SensorAdapter listing the sensors in the same order as that list.
                dialog.setAdapter(new SensorAdapter(v.getContext(), R.layout.item_sensor, App.sGyroscopes),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only stores the sensor and updates its label. The enabled state of the
                        // switch and the dependent controls is left as it is.
                        App.sGyroscope = App.sGyroscopes.get(which);
                        mTextViewGyroscope.setText(App.sGyroscope.getName());
                        Log.d(TAG, "SENSOR CHANGED TO: "+App.sGyroscope.getName());
                    }
                });
                dialog.create();
                dialog.show();
            }
        });


        // The sensitivity statics are cast to int for the bar. If the stored value has a fraction,
        // for example 7.5, the call at 220 passes 7, and the listener writes 7 back to
        // App.sGyroscopeSensitivity. Opening this screen therefore rounds the value down to a
        // whole number.
        mSeekBarGyroscopeSensitivity.setMax((int) App.MAX_GYROSCOPE_SENSITIVITY);
        mSeekBarGyroscopeSensitivity.setProgress((int) App.sGyroscopeSensitivity);
        mSeekBarGyroscopeSensitivity.setOnSeekBarChangeListener(onGyroscopeSensitivityChanged);
        onGyroscopeSensitivityChanged.onProgressChanged(mSeekBarGyroscopeSensitivity, (int) App.sGyroscopeSensitivity, true);

        // Each checkbox below is checked before its listener is attached. Each listener writes
        // only its own App static.
        mCheckBoxUsePointerAcceleration.setChecked(App.sUsePointerAcceleration);
        mCheckBoxUsePointerAcceleration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.sUsePointerAcceleration = isChecked;
            }
        });

        mCheckBoxInvertXAxis.setChecked(App.sInvertXAxis);
        mCheckBoxInvertXAxis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.sInvertXAxis = isChecked;
            }
        });

        mCheckBoxInvertYAxis.setChecked(App.sInvertYAxis);
        mCheckBoxInvertYAxis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.sInvertYAxis = isChecked;
            }
        });

        mCheckBoxAutoConnect.setChecked(App.sAutoConnect);
        mCheckBoxAutoConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.sAutoConnect = isChecked;
            }
        });

        mCheckBoxSoundOnClick.setChecked(App.sSoundOnClick);
        mCheckBoxSoundOnClick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.sSoundOnClick = isChecked;
            }
        });

        mCheckBoxVibrateOnClick.setChecked(App.sVibrateOnClick);
        mCheckBoxVibrateOnClick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.sVibrateOnClick = isChecked;
            }
        });

        // Same steps as the gyroscope bar: a stored wheel sensitivity with a fraction is written
        // back as its whole-number part.
        mSeekBarWheelSensitivity.setMax((int) App.MAX_WHEEL_SENSITIVITY);
        mSeekBarWheelSensitivity.setProgress((int) App.sWheelSensitivity);
        mSeekBarWheelSensitivity.setOnSeekBarChangeListener(onWheelSensitivityChanged);
        onWheelSensitivityChanged.onProgressChanged(mSeekBarWheelSensitivity, (int) App.sWheelSensitivity, true);

        mCheckBoxInvertWheel.setChecked(App.sInvertWheel);
        mCheckBoxInvertWheel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.sInvertWheel = isChecked;
            }
        });

        mCheckBoxUseTouchAcceleration.setChecked(App.sUseTouchAcceleration);
        mCheckBoxUseTouchAcceleration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.sUseTouchAcceleration = isChecked;
            }
        });

        // Same steps again for touch sensitivity: the max first, then the progress, then the
        // listener, then a direct call to fill the label.
        mSeekBarTouchSensitivity.setMax((int) App.MAX_TOUCH_SENSITIVITY);
        mSeekBarTouchSensitivity.setProgress((int) App.sTouchSensitivity);
        mSeekBarTouchSensitivity.setOnSeekBarChangeListener(onTouchSensitivityChanged);
        onTouchSensitivityChanged.onProgressChanged(mSeekBarTouchSensitivity, (int) App.sTouchSensitivity, true);

        // When no address is stored, the label keeps its text from the layout file.
        if (App.sMacAddress != null) {
            mTextViewMacAddress.setText(App.sMacAddress);
        }

        // Opens a custom dialog whose own OK and Cancel buttons decide when it closes. Builder
        // buttons are not used here.
        mButtonChangeMacAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
                dialogBuilder.setTitle(getString(R.string.settings_dialog_enter_mac_title));
                // The view is inflated with no parent because the dialog, not this activity,
                // becomes its container.
                dialogBuilder.setView(getLayoutInflater().inflate(R.layout.dialog_enter_mac_address, null));
                final AlertDialog dialog = dialogBuilder.create();
                // The dialog is shown before its views are looked up, because an AlertDialog sets
                // up its content view only when it is first shown. If these lookups ran earlier,
                // they would return null.
                dialog.show();
                final EditText input = (EditText) dialog.findViewById(R.id.et_enter_mac_address_dialog);
                input.setText(App.sMacAddress);

                Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input just closes the dialog and keeps the old address, so it acts
                        // like Cancel. Non-empty input must match the whole pattern, because
                        // matches() tests the entire string, not a substring.
                        if (!"".equals(input.getText().toString())) {
                            String typedMAC = input.getText().toString();
                            Pattern pattern = Pattern.compile(App.MAC_ADDRESS_PATTERN);
                            Matcher matcher = pattern.matcher(typedMAC);
                            if (matcher.matches()) {
                                App.sMacAddress = typedMAC;
                                mTextViewMacAddress.setText(App.sMacAddress);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(v.getContext(), R.string.incorrect_mac_address, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The content view must be set before findViews. mDataService and mApp must be set before
     * initValues, which uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mDataService = DataService.getInstance(this);
        mApp = (App) getApplication();

        findViews();
        initValues();
    }

    /**
     * Saves every App setting each time the screen is paused. No edit on this screen is saved
     * anywhere else.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mApp.saveSettings();
    }

    /**
     * Runs both when the user drags the bar and when initValues calls it directly. It copies the
     * progress into App.sButtonsAlpha and shows that number. It is created as a field initializer,
     * so it exists before onCreate needs it.
     */
    private SeekBar.OnSeekBarChangeListener onButtonsAlphaChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            App.sButtonsAlpha= progress;
            mTextViewButtonsAlpha.setText(String.valueOf(App.sButtonsAlpha));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    /**
     * Shows the stored sensitivity cast to int, so the label always displays a whole number.
     */
    private SeekBar.OnSeekBarChangeListener onGyroscopeSensitivityChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            App.sGyroscopeSensitivity= progress;
            mTextViewGyroscopeSensitivity.setText(String.valueOf((int)App.sGyroscopeSensitivity));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    /**
     * Same pattern as the gyroscope listener, for wheel sensitivity.
     */
    private SeekBar.OnSeekBarChangeListener onWheelSensitivityChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            App.sWheelSensitivity= progress;
            mTextViewWheelSensitivity.setText(String.valueOf((int) App.sWheelSensitivity));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    /**
     * Same pattern again, for touch sensitivity.
     */
    private SeekBar.OnSeekBarChangeListener onTouchSensitivityChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            App.sTouchSensitivity= progress;
            mTextViewTouchSensitivity.setText(String.valueOf((int)App.sTouchSensitivity));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };
}
