/*
 * Shows a tabbed pager of remote-control button layouts, finds TVs on the network with Connect
 * SDK, connects and pairs with one, and turns button presses into TV commands. Most state is
 * shared through static fields on App: sTV is the connected device, sLayouts holds the pages, and
 * the settings flags and TvState are read by every button handler. A connection starts from the
 * connect menu item, goes through the storage-permission check and the device picker, and then to
 * device.connect(). mDeviceListener then handles pairing prompts and, on onDeviceReady, calls
 * registerSuccess, which stores the TV and subscribes to its state. onResume reloads settings and
 * layouts and tells the adapter to rebuild every page, so edits made in other activities show up
 * when the user returns.
 */
package com.velvevo.mobilemagicremote;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.connectsdk.core.TextInputStatusInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velvevo.mobilemagicremote.component.GridRelativeLayout;
import com.velvevo.mobilemagicremote.component.RemoteButton;
import com.velvevo.mobilemagicremote.component.ViewPagerNoSwipes;
import com.velvevo.mobilemagicremote.dialog.AppsDialog;
import com.velvevo.mobilemagicremote.dialog.ChannelsDialog;
import com.velvevo.mobilemagicremote.dialog.PairingDialog;
import com.velvevo.mobilemagicremote.dialog.SendTextDialog;
import com.velvevo.mobilemagicremote.listener.AppSensorListener;
import com.velvevo.mobilemagicremote.listener.RepeatListener;
import com.velvevo.mobilemagicremote.model.Layout;
import com.velvevo.mobilemagicremote.service.DataService;
import com.velvevo.mobilemagicremote.service.IRService;
import com.velvevo.mobilemagicremote.task.SendWakeOnLanTask;

import java.util.List;

public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";
	/**
	 * Separate log tag so permission-request messages can be filtered apart from the rest.
	 */
	private static final String TAG_PERM = "Perm";

	/**
	 * Request codes for startActivityForResult; onActivityResult picks its branch by these values.
	 */
	private static final int SHOW_EULA = 1;
	private static final int SHOW_TUTORIAL = 2;

	/**
	 * Application object that loads and saves settings, reloads layouts, holds the vibrator and
	 * supplies the analytics tracker.
	 */
	private App mApp;
	private Toolbar mToolbar;
	/**
	 * One page per entry of App.sLayouts; rebuilt through notifyDataSetChanged in onResume.
	 */
	private LayoutsPagerAdapter mLayoutsPagerAdapter;
	private ViewPagerNoSwipes mViewPager;
	private TabLayout mTabLayout;
	/**
	 * Anchor view for the snackbars shown after a storage-permission result.
	 */
	private View mSnackBarContainer;
    private SensorManager mSensorManager;
	/**
	 * Registered for the gyroscope only between onResume and onPause; disconnectTV clears its
	 * mouse field.
	 */
	private AppSensorListener mAppSensorListener;

	/**
	 * Built once in setUpDevicePicker, together with the picker dialog and the first-screen
	 * pairing prompt.
	 */
	private DevicePicker mDevicePicker;
	private AlertDialog mDevicePickerDialog;
	private AlertDialog mPairingAlertDialog;
	/**
	 * Created anew for each PIN or mixed pairing request without a stored key, so it stays null
	 * until the first such request.
	 */
	private PairingDialog mPairingCodeDialog;
	private SendTextDialog mSendTextDialog;

	/**
	 * Null until onCreateOptionsMenu runs, which is why every icon change checks it first.
	 */
	private MenuItem mConnectMenuItem;

	/**
	 * Used by registerSuccess to send one analytics event per completed connection.
	 */
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mApp = (App) getApplication();
		initViews();
		setSupportActionBar(mToolbar);
		// The adapter comes from initViews, so initViews must run before this call.
		mViewPager.setAdapter(mLayoutsPagerAdapter);
		// Opens on the second layout instead of the first.
		mViewPager.setCurrentItem(1);
		// Keeps up to two pages on each side of the current one alive, so switching among nearby
		// tabs does not rebuild their button grids.
		mViewPager.setOffscreenPageLimit(2);
		// Tab labels come from LayoutsPagerAdapter.getPageTitle.
		mTabLayout.setupWithViewPager(mViewPager);
		mTracker = mApp.getTracker();

		// Must run before discovery starts, because an auto-connect from onDeviceUpdated leads to
		// device callbacks that use mPairingAlertDialog without a null check.
		setUpDevicePicker();

		DiscoveryManager.getInstance().registerDefaultDeviceTypes();
		// With pairing on, services that need approval report it through onPairingRequired on
		// mDeviceListener instead of connecting silently.
		DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
		DiscoveryManager.getInstance().start();
		// Only onDeviceUpdated on this listener acts; it is used for auto-connecting to the last
		// used TV.
		DiscoveryManager.getInstance().addListener(mDiscoveryManagerListener);

		// Stored on App so the button handlers in each fragment can vibrate on a press.
		mApp.setVibrator((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        mAppSensorListener = new AppSensorListener();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Every sensor on the phone is logged, to help diagnose gyroscope support.
        List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        for(Sensor sensor : list){
            Log.d(TAG, "Sensor: " + sensor.getName() + ", type = " + sensor.getType());
        }

		/** Get Gyroscope */
        App.sGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        /** If devices are multiple Gyroscope sensors, get the list of Gyroscopes */
        if (App.sGyroscope != null) {
	        // The full gyroscope list is read only when a default gyroscope exists; otherwise
	        // App.sGyroscopes keeps whatever it held before.
	        App.sGyroscopes = mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
		    for (int i = 0; i < App.sGyroscopes.size(); i++) {
	            Log.d(TAG, "GYROSCOPE :" + App.sGyroscopes.get(i).getName()+ " (" +App.sGyroscopes.get(i).getVendor()+")" );
	        }
        }

		// Text from the dialog is dropped without notice unless a TV is set, still connected and
		// has a text input control.
		mSendTextDialog = new SendTextDialog(this, new SendTextDialog.OnSendTextToTV() {
			@Override
			public void sendTextToTV(String text, boolean doSendEnter) {
				Log.d(TAG, "Send text to TV: " + text + "; doSendEnter: " + doSendEnter);
				if (App.sTV != null && App.sTV.isConnected() && App.getTextInputControl() != null) {
					App.getTextInputControl().sendText(text);
					if (doSendEnter) {
						// Enter is sent after the text, so the TV receives the text first.
						App.getTextInputControl().sendEnter();
					}
				}
			}

			@Override
			public void sendClearText() {
				Log.d(TAG, "Send clear text");
				if (App.sTV != null && App.sTV.isConnected() && App.getTextInputControl() != null) {
					// Clearing sends a single delete to the TV.
					App.getTextInputControl().sendDelete();
				}
			}
		});
	}

	/**
	 * Looks up the views and creates the pager adapter on the support fragment manager; onCreate
	 * depends on all of these being set.
	 */
	public void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mLayoutsPagerAdapter = new LayoutsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPagerNoSwipes) findViewById(R.id.container);
		mTabLayout = (TabLayout) findViewById(R.id.tabs);
		mSnackBarContainer = findViewById(R.id.main_layout);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Kept so connection callbacks can switch the icon between the connected and disconnected
		// images.
		mConnectMenuItem = menu.findItem(R.id.menu_main_connect);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; any other item goes to the superclass and returns its
		// result.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_main_connect:
				// Connects or disconnects, depending on whether a TV is currently set.
				hConnectToggle();
				break;
			case R.id.menu_main_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case R.id.menu_main_layout_editor:
				startActivity(new Intent(this, LayoutEditorActivity.class));
				break;
			case R.id.menu_main_tutorial:
				startActivity(new Intent(this, TutorialActivity.class));
				break;
			case R.id.menu_main_faq:
				startActivity(new Intent(this, FAQActivity.class));
				break;
			case R.id.menu_main_about:
				startActivity(new Intent(this, AboutActivity.class));
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Settings are saved every time the activity leaves the foreground, so changes survive if
		// the process is killed.
		mApp.saveSettings();
        if (mSensorManager != null) {
            // Stops gyroscope updates that onResume registered, so the sensor is not sampled while
            // the activity is hidden.
            mSensorManager.unregisterListener(mAppSensorListener, App.sGyroscope);
        }
		// The IR service is closed here and initialized again in onResume.
		IRService.getInstance(this).close();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Until the EULA is accepted, each resume launches the EULA screen; the tutorial is shown
		// only after acceptance and only until its flag is saved.
		if (!mApp.isEULAAccepted()) {
			Log.d(TAG, "EULA is not accepted");
			Intent intent = new Intent(this, EULAActivity.class);
			startActivityForResult(intent, SHOW_EULA);
		} else {
			Log.d(TAG, "EULA accepted");
			// The "tutorial" flag is written in onActivityResult once the tutorial returns.
			boolean tutorialWasShown = getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE).getBoolean("tutorial", false);
			if (!tutorialWasShown) {
				Log.d(TAG, "Didn't show tutorial");
				startActivityForResult(new Intent(this, TutorialActivity.class), SHOW_TUTORIAL);
			}
		}
		// Settings and layouts are reloaded on every resume, so edits made in the settings or
		// layout editor screens take effect here.
		mApp.loadSettings();
		mApp.reloadLayouts();
		// Together with getItemPosition returning POSITION_NONE, this makes the pager rebuild
		// every page from the reloaded layouts.
		mLayoutsPagerAdapter.notifyDataSetChanged();
		// The menu may not exist yet on the first resume; onCreateOptionsMenu runs later and keeps
		// the icon from the menu resource.
		if (App.sTV != null && App.sTV.isConnected() && mConnectMenuItem != null) {
			mConnectMenuItem.setIcon(R.drawable.connected);
		}

        if (App.sUseGyroscope) {
	        if (App.sGyroscope != null) {
	    		// Registered only when the gyroscope setting is on and the phone has one;
	    		// SENSOR_DELAY_GAME gives frequent updates for pointer control.
	    		mSensorManager.registerListener(mAppSensorListener, App.sGyroscope, SensorManager.SENSOR_DELAY_GAME);
	    	}
        }
		// mIRListener is called when the IR blaster is ready.
		IRService.getInstance(this).initIR(mIRListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener so the shared DiscoveryManager instance no longer calls back into
		// this destroyed activity.
		DiscoveryManager.getInstance().removeListener(mDiscoveryManagerListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Activity start and stop are reported to Google Analytics in pairs.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case SHOW_EULA:
				// A missing result intent counts as a refusal, so the app finishes unless the EULA
				// screen returned an explicit true.
				boolean eulaAccepted = false;
				if (data != null) {
					eulaAccepted = data.getBooleanExtra("EULAAccepted", false);
				}
				if (!eulaAccepted) {
					finish();
				}
				break;
			case SHOW_TUTORIAL:
				// Whatever result the tutorial returns, it is marked as shown so onResume does not
				// launch it again.
				SharedPreferences preferences = getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("tutorial", true);
				// commit writes the flag at once, before the next onResume reads it.
				editor.commit();
				break;
		}
	}

	private void setUpDevicePicker() {
		// Builds the picker dialog and the first-screen pairing prompt once; later connect
		// requests reuse them.
		mDevicePicker = new DevicePicker(this);
		mDevicePickerDialog = mDevicePicker.getPickerDialog(getString(R.string.device_picker_title), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is added before connect() so pairing and ready callbacks for this
				// device reach mDeviceListener.
				ConnectableDevice device = (ConnectableDevice) parent.getItemAtPosition(position);

				device.addListener(mDeviceListener);

				device.setPairingType(null);
				device.connect();

				// The pick is recorded with the picker after the connection attempt has started.
				mDevicePicker.pickDevice(device);
			}
		});

		// The OK button has no listener, so it only closes the prompt while pairing goes on;
		// onDeviceReady dismisses the prompt if it is still open.
		mPairingAlertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.device_picker_pairing_title)
				.setMessage(R.string.device_picker_pairing_message)
				.setPositiveButton(R.string.device_picker_pairing_ok, null)
				.setNegativeButton(R.string.device_picker_pairing_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling the prompt aborts the pick. No TV is set yet, so the picker
						// is not opened again.
						mDevicePicker.cancelPicker();
						disconnectTV();
					}
				})
				.create();
	}

	/**
	 * Listens to discovery events; only updates can start a connection, and the other callbacks
	 * just log.
	 */
	private DiscoveryManagerListener mDiscoveryManagerListener = new DiscoveryManagerListener() {
		@Override
		public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
			Log.d(TAG, "deviceAdded(" + device.getId() + ")");
		}

		@Override
		public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
			Log.d(TAG, "deviceUpdated(" + device.getId() + ")");

			// Auto-connect runs only when the setting is on, no TV is set, this device is not
			// connected and its id matches the last device that reached onDeviceReady.
			if (App.sAutoConnect && App.sTV == null && !device.isConnected() && device.getId().equals(App.sRecentDeviceId)) {
				List<String> services = device.getConnectedServiceNames();
				// Only devices that report a "Netcast TV" or "webOS TV" service are
				// auto-connected; a null service list skips the attempt.
				if (services != null && (services.contains("Netcast TV") || services.contains("webOS TV"))) {
					Log.d(TAG, "Attempt to auto connect to device");
					device.addListener(mDeviceListener);
					device.connect();
				}
			}
		}

		@Override
		public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
			Log.d(TAG, "deviceRemoved(" + device.getId() + ")");
		}

		@Override
		public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
			Log.d(TAG, "discoveryError(" + error + ")");
		}
	};


	/**
	 * Receives connection events for the device being connected; the same listener object is added
	 * to each device picked or auto-connected.
	 */
	private ConnectableDeviceListener mDeviceListener = new ConnectableDeviceListener() {
		@Override
		public void onDeviceReady(ConnectableDevice device) {
			Log.d(TAG, "onDeviceReady(" + device.getId() + ")");
			// Any pairing prompt still on screen is closed before the device is registered as the
			// current TV.
			if (mPairingAlertDialog.isShowing()) {
				mPairingAlertDialog.dismiss();
			}
			if (mPairingCodeDialog != null && mPairingCodeDialog.isShowing()) {
				mPairingCodeDialog.dismiss();
			}
			registerSuccess(device);
		}

		@Override
		public void onDeviceDisconnected(ConnectableDevice device) {
			Log.d(TAG, "onDeviceDisconnected(" + device.getId() + ")");
			// connectEnded dismisses the pairing dialogs and clears App.sTV, and then the icon
			// goes back to the disconnected image.
			connectEnded(device);
			if (mConnectMenuItem != null) mConnectMenuItem.setIcon(R.drawable.connect_0);
		}

		@Override
		public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
			Log.d(TAG, "onPairingRequired(" + device.getId() + ", " + pairingType + ")");
			// FIRST_SCREEN waits for approval on the TV itself, while PIN_CODE and MIXED need a
			// key entered on the phone.
			switch (pairingType) {
				case FIRST_SCREEN:
					// A dialog cannot be shown for an activity that is finishing, so the prompt is
					// skipped in that case.
					if (!isFinishing()) {
						mPairingAlertDialog.show();
						// If pairing happens, onDeviceReady callback will happen.
					}
					break;
				case PIN_CODE:
				case MIXED:
					// A key stored earlier for this device id is reused, so a paired TV does not
					// ask for the PIN again.
					String pkey = DataService.getInstance(getApplicationContext()).getPairingKey(device.getId());
					Log.d(TAG, "pkey found in database: " + pkey);
					if (pkey != null) {
						// The stored key is sent to every service of the device, not only to the
						// one that asked for pairing.
						for (DeviceService s : device.getServices()) {
							s.sendPairingKey(pkey);
						}
					} else {
						mPairingCodeDialog = new PairingDialog(MainActivity.this, device);
						mPairingCodeDialog.show();
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
			Log.d(TAG, "onConnectionFailed(" + device.getId() + error + ")");
			// connectFailed is given the current App.sTV, not the device that failed; either way
			// it ends in disconnectTV.
			connectFailed(App.sTV);
		}

		@Override
		public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
		}
	};

	/**************
	 * CONNECTION *
	 **************/

	void registerSuccess(ConnectableDevice device) {
		// Called from onDeviceReady; it makes the device the current TV for all button handlers
		// and remembers its id for auto-connect.
		Log.d(TAG, "registerSuccess(" + device.getId() + ")");
		App.sTV = device;
		// onDeviceUpdated compares discovered devices against this id.
		App.sRecentDeviceId = device.getId();

		if (mConnectMenuItem != null) mConnectMenuItem.setIcon(R.drawable.connected);
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Success connection")
				.setAction("Established")
				.setValue(1)
				.build());
		// Subscriptions start only after App.sTV is set, because requestTVState reads it.
		requestTVState();
	}

	void connectFailed(ConnectableDevice device) {
		// The device may be null, so the id is logged only when one is given; the TV is
		// disconnected in either case.
		Log.d(TAG, "connectFailed(" + (device != null ? device.getId() : null) + ")");
		if (device != null) {
			Log.d(TAG, "Failed to connect to " + device.getId());
		}
		disconnectTV();
	}

	void connectEnded(ConnectableDevice device) {
		// device.getId() is called without a check, so callers must pass a non-null device.
		Log.d(TAG, "connectEnded(" + device.getId() + ")");
		if (mPairingAlertDialog.isShowing()) {
			mPairingAlertDialog.dismiss();
		}
		if (mPairingCodeDialog != null && mPairingCodeDialog.isShowing()) {
			mPairingCodeDialog.dismiss();
		}
		disconnectTV();
	}

	public void hConnectToggle() {
		// Nothing happens while the activity is finishing, so no dialog is opened on a window that
		// is going away.
		if (!isFinishing()) {
			if (App.sTV != null) {
				disconnectTV();
			} else {
				// Both storage permissions must be granted before the picker opens; otherwise they
				// are requested and the user must tap connect again.
				int permissionWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int permissionRead = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
				if (permissionWrite == PackageManager.PERMISSION_GRANTED && permissionRead == PackageManager.PERMISSION_GRANTED) {
					mDevicePickerDialog.show();
				} else {
					requestSDCardPermissions();
				}
			}
		}
	}

	public void disconnectTV() {
		// Does nothing to the device when App.sTV is null, but still clears the sensor mouse and
		// resets the icon, so calling it twice is harmless.
		Log.d(TAG, "disconnectTV(" + App.sTV + ")");
		if (App.sTV != null) {
			if (App.sTV.isConnected()) {
				// disconnect() is called only on a live connection; a device that never finished
				// connecting is just dropped.
				App.sTV.disconnect();
			}
			// The listener is removed before the reference is cleared, so late callbacks from the
			// old device no longer reach this activity.
			App.sTV.removeListener(mDeviceListener);
			App.sTV = null;
		}
		// Clears the gyroscope listener's mouse reference so sensor movement stops driving the old
		// TV's pointer.
		mAppSensorListener.mouse = null;

		if (mConnectMenuItem != null) mConnectMenuItem.setIcon(R.drawable.connect_0);
	}


	/** TV INFO **/

	void requestTVState() {
		// A fresh TvState is created first, so mute, volume and 3D values from an earlier TV do
		// not carry over.
		App.newTvState();
		if (App.sTV != null) {
			if (App.getMouse() != null) {
				App.getMouse().connectMouse();
			}
			if (App.getVolumeControl() != null) {
				// Each subscription is made only when the TV reports the matching capability
				// string and the control object is present; a missing one just leaves that TvState
				// field unset.
				if (App.sTV.hasCapability("VolumeControl.Mute.Subscribe")) {
					App.getVolumeControl().subscribeMute(mMuteListener);
				}
				if (App.sTV.hasCapability("VolumeControl.Subscribe")) {
					App.getVolumeControl().subscribeVolume(mVolumeListener);
				}
			}
			if (App.getTVControl() != null) {
				if (App.sTV.hasCapability("TVControl.3D.Subscribe")) {
					App.getTVControl().subscribe3DEnabled(mState3DModeListener);
				}
			}
			if (App.getTextInputControl() != null) {
				if (App.sTV.hasCapability("TextInputControl.Subscribe")) {
					App.getTextInputControl().subscribeTextInputStatus(mTextStatusInputListener);
				}
			}
		}
	}


	/**
	 * Subscription callbacks copy pushed values into App.getTvState(); the MUTE and 3D buttons
	 * toggle from these values.
	 */
	private VolumeControl.MuteListener mMuteListener = new VolumeControl.MuteListener() {
		@Override
		public void onSuccess(Boolean object) {
			Log.d(TAG, "MuteListener success: " + object);
			// The TV's own report overwrites the local guess the MUTE button made when it was
			// pressed.
			App.getTvState().setMute(object);
		}

		@Override
		public void onError(ServiceCommandError error) {
			Log.d(TAG, "MuteListener error: " + error);
		}
	};

	private VolumeControl.VolumeListener mVolumeListener = new VolumeControl.VolumeListener() {
		@Override
		public void onSuccess(Float object) {
			Log.d(TAG, "VolumeListener success: " + object);
			App.getTvState().setVolume(object);
		}

		@Override
		public void onError(ServiceCommandError error) {
			Log.d(TAG, "VolumeListener error: " + error);
		}
	};

	private TVControl.State3DModeListener mState3DModeListener = new TVControl.State3DModeListener() {
		@Override
		public void onSuccess(Boolean object) {
			Log.d(TAG, "State3DModeListener success: " + object);
			App.getTvState().set3D(object);
		}

		@Override
		public void onError(ServiceCommandError error) {
			Log.d(TAG, "State3DModeListener error: " + error);
		}
	};

	private TextInputControl.TextInputStatusListener mTextStatusInputListener = new TextInputControl.TextInputStatusListener() {
		@Override
		public void onSuccess(TextInputStatusInfo keyboard) {
			Log.d(TAG, "TextInputStatusListener.onSuccess(" + keyboard.getRawData() + ")");
			// The text dialog's sending is switched on or off to follow whether the TV's keyboard
			// field has focus.
			mSendTextDialog.toggleTextSending(keyboard.isFocused());
		}

		@Override
		public void onError(ServiceCommandError error) {
			Log.d(TAG, "TextStatusInputListener error: " + error);
		}
	};

	private void requestSDCardPermissions() {
		Log.d(TAG_PERM, "SD-Card permissions has not been granted. Request permissions.");

		// Provide an additional rationale to the user if the permission was not granted
		// and the user would benefit from additional context for the use of the permission.
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) &&
				!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// The request code must match the case in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, App.PERMISSIONS_SD, App.PERMISSION_REQUEST_SD);
		} else {
			// Shown when the user has denied a storage permission before; the request is sent only
			// after OK is tapped.
			Log.d(TAG_PERM, "Displaying SD-Card permission rationale to provide additional context.");

			// Display a simple dialogue box to inform user
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(MainActivity.this, App.PERMISSIONS_SD, App.PERMISSION_REQUEST_SD);
						}
					}).setTitle(getString(R.string.sdcard_permission_rationale_title)).setMessage(R.string.sdcard_permission_rationale).create();

			// Dismissing the rationale without tapping OK sends no permission request.
			alertDialog.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Only the first grant result is checked. A grant only shows a snackbar, and the picker
		// opens on the user's next connect tap.
		switch (requestCode) {
			case App.PERMISSION_REQUEST_SD: {
				// Received permission result for SD-Card permissions.
				// Check if the only required permission has been granted
				if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
					// SD-Card permissions has been granted
					Log.d(TAG_PERM, "REQUEST_SD granted");
					Snackbar.make(mSnackBarContainer, R.string.sdcard_permission_granted, Snackbar.LENGTH_SHORT).show();
				} else {
					Log.d(TAG_PERM, "REQUEST_SD denied");
					Snackbar.make(mSnackBarContainer, R.string.sdcard_permission_not_granted, Snackbar.LENGTH_SHORT).show();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

	}

	/**
	 * Called by the KEYBOARD button in the page fragments.
	 */
	public void showTextDialog() {
		mSendTextDialog.show();
	}


	/** IR SERVICE **/

	private IRService.IRBlasterListener mIRListener = new IRService.IRBlasterListener() {
		@Override
		public void IRReady() {
			Log.d(TAG, "IR Ready");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	};


	/**
	 * Supplies one PlaceholderFragment per layout. Because getItemPosition returns POSITION_NONE,
	 * notifyDataSetChanged detaches every page, and FragmentPagerAdapter then reattaches the
	 * fragment it finds by tag, so onCreateView rebuilds each grid from the reloaded layouts.
	 */
	public class LayoutsPagerAdapter extends FragmentPagerAdapter {

		public LayoutsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment for the position exists in the
			// fragment manager yet.
			return PlaceholderFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return App.sLayouts.length;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// "???" is shown when the layouts are not loaded or this entry is null.
			CharSequence title = "???";
			if (App.sLayouts != null) {
				Layout layout = App.sLayouts[position];
				if (layout != null) {
					title = layout.getName();
				}
			}
			return title;
		}
	}


	/**
	 * One pager page. It moves its layout's RemoteButton views into a new grid and gives each
	 * button a handler that matches its type. Almost every handler vibrates when
	 * App.sVibrateOnClick is set, then sends a command only if the App getter for the needed
	 * control returns non-null.
	 */
	public static class PlaceholderFragment extends Fragment {

		private static final String TAG = "Fragment";
		private static final String ARG_SECTION_NUMBER = "section_number";
		/**
		 * Static counter shared by all instances; each newInstance call increments it.
		 */
		private static int sCount;

		private RelativeLayout mRootView;
		private GridRelativeLayout mGrid;

		private List<RemoteButton> mButtons;
		/**
		 * Set only in newInstance and not stored in the arguments, so a fragment the system
		 * recreates keeps the default 0.
		 */
		private int mId;
		private int mPage;

		/**
		 * Used by the INPUT button; launch results are only logged.
		 */
		private Launcher.AppLaunchListener defaultAppLaunchListener = new Launcher.AppLaunchListener() {
			@Override
			public void onSuccess(LaunchSession object) {
				Log.d(TAG, "AppLaunch success: " + object);
			}

			@Override
			public void onError(ServiceCommandError error) {
				Log.d(TAG, "AppLaunch error: " + error.getMessage());
			}
		};

		/**
		 * Shared by most button commands; replies and errors are only logged.
		 */
		ResponseListener<Object> defaultResponseListener = new ResponseListener<Object>() {
			@Override
			public void onSuccess(Object object) {
				Log.d(TAG, "success: " + object);
			}

			@Override
			public void onError(ServiceCommandError error) {
				Log.d(TAG, "error: " + error.getMessage());
			}
		};

		/**
		 * The framework needs a public no-argument constructor to recreate the fragment; the page
		 * comes back from the arguments.
		 */
		public PlaceholderFragment() {
		}

		public static PlaceholderFragment newInstance(int page) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.mId = ++sCount;
			Bundle args = new Bundle();
			// The page index goes into the arguments, so it survives recreation, unlike mId.
			args.putInt(ARG_SECTION_NUMBER, page);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Falls back to page 1 when no arguments were set.
			mPage = getArguments() != null ? getArguments().getInt(ARG_SECTION_NUMBER) : 1;
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflated with attachToRoot false, because the pager adds the returned view itself.
			mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_main, container, false);

			mGrid = new GridRelativeLayout(getContext());
			mGrid.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
			mGrid.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mRootView.addView(mGrid);
			final App app = (App) getActivity().getApplication();

			// The buttons belong to the shared Layout object, so the same views are reused each
			// time this page's view is rebuilt.
			mButtons = App.sLayouts[mPage].getButtons();
			for (final RemoteButton btn : mButtons) {
				// Remove from old position
				if (btn.getParent() != null) {
					((ViewGroup) btn.getParent()).removeView(btn);
				}
				// A view can have only one parent, so the removal above is needed first; adding a
				// view that is still attached to an old grid would throw.
				mGrid.addView(btn);
				btn.setSoundEffectsEnabled(App.sSoundOnClick);

				// Buttons whose type has no case here get no listener and do nothing.
				switch (btn.getType()) {
					case POWER_IR:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								// IR power goes through IRService and does not need a connected
								// TV.
								IRService.getInstance(getActivity()).power();
							}
						});
						break;
					case POWER_WIFI:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								// Turn on / off TV
								if (App.sTV != null) {
									Log.d(TAG, "TV Connected");
									// Without a power control the press is only logged, and the TV
									// stays set.
									if (App.getPowerControl() != null) {
										// The TV is dropped locally right after, without waiting
										// for a response.
										App.getPowerControl().powerOff(null);
										if (getActivity() instanceof MainActivity) {
											((MainActivity) getActivity()).disconnectTV();
										}
									} else {
										Log.d(TAG, "Can't turn of the TV");
									}
								} else {
									// WAKE ON LAN
									SendWakeOnLanTask.sendWakeOnLan(getActivity());
								}
							}
						});
						break;
					case OK:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().ok(defaultResponseListener);
									Log.d(TAG, "Ok sent");
								}
							}
						});
						break;
					case CLICK:
						// Sends a click on release unless the finger moved more than
						// DRAG_THRESHOLD on either axis. For example, a press at (50, 50) that
						// moves to (58, 62) is 12 past on y, so it becomes a drag and no click is
						// sent. The handler consumes every event, so normal click listeners never
						// fire.
						btn.setOnTouchListener(new View.OnTouchListener() {
							private static final float DRAG_THRESHOLD = 10.0f;
							private boolean isOnClick;
							private float mDownX;
							private float mDownY;

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										v.setPressed(true);
										mDownX = event.getX();
										mDownY = event.getY();
										isOnClick = true;
										break;
									// A cancelled gesture is treated like a release, so it still
									// clicks if the finger did not move.
									case MotionEvent.ACTION_CANCEL:
									case MotionEvent.ACTION_UP:
										v.setPressed(false);
										// The drag flag is cleared on every release; the move
										// branch sets it once the threshold is passed.
										App.sIsDrag = false;
										if (isOnClick) {
											if (App.sVibrateOnClick)
												app.getVibrator().vibrate(App.VIBRATION_TIME);
											if (App.getMouse() != null) {
												App.getMouse().click();
											}
										}
										break;
									case MotionEvent.ACTION_MOVE:
										if (isOnClick && (Math.abs(mDownX - event.getX()) > DRAG_THRESHOLD ||
												Math.abs(mDownY - event.getY()) > DRAG_THRESHOLD)) {
											App.sIsDrag = true;
											isOnClick = false;
										}
										break;
								}
								return true;
							}
						});
						break;
					case VOLUME_UP:
						// RepeatListener gets the button's touch events and calls the wrapped
						// click handler, which raises the volume by one step each call.
						btn.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getVolumeControl() != null) {
									App.getVolumeControl().volumeUp(defaultResponseListener);
								}
							}
						}));
						break;
					case VOLUME_DOWN:
						btn.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getVolumeControl() != null) {
									App.getVolumeControl().volumeDown(defaultResponseListener);
								}
							}
						}));
						break;
					case CHANNEL_UP:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getTVControl() != null) {
									App.getTVControl().channelUp(defaultResponseListener);
								}
							}
						});
						break;
					case CHANNEL_DOWN:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getTVControl() != null) {
									App.getTVControl().channelDown(defaultResponseListener);
								}
							}
						});
						break;
					case CHANNEL:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getTVControl() != null) {
									// The channel list dialog opens only when the TV has a TV
									// control.
									FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
									ChannelsDialog.newInstance().show(ft, "channelsDialog");
								}
							}
						});
						break;
					case APPS:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getLauncher() != null) {
									FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
									// The apps dialog is opened for "webOS TV" when that service
									// is connected, and for "Netcast TV" otherwise.
									if (App.sTV.getConnectedServiceNames().contains("webOS TV")) {
										AppsDialog.newInstance("webOS TV").show(ft, "appsDialog");
									} else {
										AppsDialog.newInstance("Netcast TV").show(ft, "appsDialog");
									}
								}
							}
						});
						break;
					case MUTE:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getVolumeControl() != null && App.getTvState() != null) {
									// The mute state is toggled locally first and the new value is
									// sent. For example, isMute false becomes true, so
									// setMute(true) is sent; a later mute subscription event
									// corrects it if the TV disagrees.
									App.getTvState().setMute(!App.getTvState().isMute());
									App.getVolumeControl().setMute(App.getTvState().isMute(), defaultResponseListener);
								}
							}
						});
						break;
					case _3D:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick) app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getTVControl() != null && App.getTvState() != null) {
									// Same local toggle as MUTE, applied to the 3D state.
									App.getTvState().set3D(!App.getTvState().is3D());
									App.getTVControl().set3DEnabled(App.getTvState().is3D(), defaultResponseListener);
								}
							}
						});
						break;
					case HOME:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().home(defaultResponseListener);
								}
							}
						});
						break;
					case BACK:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().back(defaultResponseListener);
								}
							}
						});
						break;
					case UP:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().up(defaultResponseListener);
								}
							}
						});
						break;
					case DOWN:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().down(defaultResponseListener);
								}
							}
						});
						break;
					case LEFT:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().left(defaultResponseListener);
								}
							}
						});
						break;
					case RIGHT:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().right(defaultResponseListener);
								}
							}
						});
						break;
					case RED:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									// The colour, playback, MENU, EXIT and RECORD buttons send the
									// TV key name as a custom key string.
									App.getKeyControl().sendCustomKey("RED", defaultResponseListener);
								}
							}
						});
						break;
					case GREEN:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().sendCustomKey("GREEN", defaultResponseListener);
								}
							}
						});
						break;
					case BLUE:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().sendCustomKey("BLUE", defaultResponseListener);
								}
							}
						});
						break;
					case YELLOW:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().sendCustomKey("YELLOW", defaultResponseListener);
								}
							}
						});
						break;
					case PLAY:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().sendCustomKey("PLAY", defaultResponseListener);
								}
							}
						});
						break;
					case PAUSE:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().sendCustomKey("PAUSE", defaultResponseListener);
								}
							}
						});
						break;
					case STOP:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().sendCustomKey("STOP", defaultResponseListener);
								}
							}
						});
						break;
					case FAST_FORWARD:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getMediaControl() != null) {
									App.getMediaControl().fastForward(defaultResponseListener);
								}
							}
						});
						break;
					case REWIND:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getMediaControl() != null) {
									App.getMediaControl().rewind(defaultResponseListener);
								}
							}
						});
						break;
					case MENU:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null) {
									App.getKeyControl().sendCustomKey("MENU", defaultResponseListener);
								}
							}
						});
						break;
					case EXIT:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								// EXIT and RECORD also need a TvState, which exists only after
								// requestTVState has run.
								if (App.getKeyControl() != null && App.getTvState() != null) {
									App.getKeyControl().sendCustomKey("EXIT", defaultResponseListener);
								}
							}
						});
						break;
					case RECORD:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getKeyControl() != null && App.getTvState() != null) {
									App.getKeyControl().sendCustomKey("RECORD", defaultResponseListener);
								}
							}
						});
						break;
					case INPUT:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (App.sVibrateOnClick)
									app.getVibrator().vibrate(App.VIBRATION_TIME);
								if (App.getExternalInputControl() != null) {
									// Opens the TV's input picker; the result reaches
									// defaultAppLaunchListener.
									App.getExternalInputControl().launchInputPicker(defaultAppLaunchListener);
								}
							}
						});
						break;
					case KEYBOARD:
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((MainActivity) getActivity()).showTextDialog();
							}
						});
						break;
					case WHEEL:
						// Turns vertical finger motion into scroll steps; oy is the last y that
						// was used, and it is also set on ACTION_DOWN, so the first move is
						// measured from the touch point.
						btn.setOnTouchListener(new View.OnTouchListener() {
							float dy;
							float oy;

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								float y = event.getY();
								switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										v.setPressed(true);
										break;
									case MotionEvent.ACTION_UP:
										v.setPressed(false);
										break;
									case MotionEvent.ACTION_MOVE:
										dy = y - oy;
										// Scaled by sWheelSensitivity/100. For example, with
										// sensitivity 50, a 1.5 px move gives 0.75 and is held
										// back, while 3 px gives 1.5 and scrolls.
										float a = App.sWheelSensitivity / 100f;
										dy = dy * a;
										if (Math.abs(dy) > 1f) {
											if (App.getMouse() != null) {
												if (App.sInvertWheel) dy = -dy;
												App.getMouse().scroll(0, dy);
											}
										} else {
											// Below the threshold, oy is kept, so small moves add
											// up until the distance from oy is large enough to
											// scroll.
											y = oy;
										}
										break;
								}
								oy = y;
								return true;
							}
						});
						break;
					case TOUCH_PANEL:
						// Works as a trackpad: a short tap clicks, moving pans the pointer, and
						// holding still for over 400 ms before moving starts a drag that is
						// released when the finger lifts.
						btn.setOnTouchListener(new View.OnTouchListener() {
							private static final float DRAG_THRESHOLD = 10.0f;
							private boolean isOnClick;
							float dx;
							float dy;
							float ox;
							float oy;
							private float mDownX;
							private float mDownY;
							long downTime;

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								float x = event.getX();
								float y = event.getY();
								switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										v.setPressed(true);
										mDownX = event.getX();
										mDownY = event.getY();
										isOnClick = true;
										downTime = System.currentTimeMillis();
										break;
									case MotionEvent.ACTION_CANCEL:
									case MotionEvent.ACTION_UP:
										v.setPressed(false);
										// After a drag, a small move with the drag flag false is
										// sent to release the held button on the TV.
										if (App.sIsDrag) {
											//could have been drag, reset mouse
											if (App.getMouse() != null) {
												App.getMouse().move(1, 1, false);
											}// unclick
										}
										App.sIsDrag = false;
										if (isOnClick) {
											if (App.sVibrateOnClick)
												app.getVibrator().vibrate(App.VIBRATION_TIME);
											if (App.getMouse() != null) {
												App.getMouse().click();
											}
										}
										break;
									case MotionEvent.ACTION_MOVE:
										// Moving past DRAG_THRESHOLD on either axis ends the tap,
										// so lifting the finger will not click.
										if (isOnClick && (Math.abs(mDownX - event.getX()) > DRAG_THRESHOLD ||
												Math.abs(mDownY - event.getY()) > DRAG_THRESHOLD)) {
											isOnClick = false;
										}
										// A touch that is still a tap after 400 ms becomes a drag,
										// with one vibration to signal it; App.sIsDrag makes later
										// moves drag.
										if (isOnClick && System.currentTimeMillis() - downTime > 400 &&
												(Math.abs(mDownX - event.getX()) < DRAG_THRESHOLD ||
														Math.abs(mDownY - event.getY()) < DRAG_THRESHOLD)) {
											if (App.sVibrateOnClick) {
												app.getVibrator().vibrate(App.VIBRATION_TIME);
											}
											App.sIsDrag = true;
											isOnClick = false;
										}
										if (!isOnClick) {
											// Once not a tap, the deltas are taken from the last
											// processed point (ox, oy), not from the down point.
											dx = x - ox;
											dy = y - oy;
											if (App.sUseTouchAcceleration) {
												boolean xPositive = dx > 0.000001f;
												boolean yPositive = dy > 0.000001f;
												// Acceleration raises the size to the power 1.4 and
												// rounds it, then restores the sign. For example, 5
												// px becomes 5^1.4 ≈ 9.52, rounded to 10; a zero
												// delta stays zero.
												dx = Math.round(Math.pow(Math.abs(dx), 1.4f));
												dy = Math.round(Math.pow(Math.abs(dy), 1.4f));
												dx = xPositive ? dx : -dx;
												dy = yPositive ? dy : -dy;
											}
											// Then scaled by sTouchSensitivity/20. For example,
											// sensitivity 40 doubles the delta, so 10 becomes 20.
											dx = dx * (App.sTouchSensitivity / 20f);
											dy = dy * (App.sTouchSensitivity / 20f);
											// The pointer moves if either axis is over 1 after
											// scaling; otherwise the origin is kept on each axis
											// below 1, so slow motion builds up instead of being
											// lost.
											if (Math.abs(dx) > 1f || Math.abs(dy) > 1f) {
												if (App.getMouse() != null) {
													App.getMouse().move(dx, dy, App.sIsDrag);
												}
											} else {
												if (Math.abs(dx) < 1f) x = ox;
												if (Math.abs(dy) < 1f) y = oy;
											}
										}
										break;
								}
								// The origin is updated on every event, including down, so each
								// move is measured from the previous position.
								ox = x;
								oy = y;
								return true;
							}
						});
						break;
				}
			}
			// Button rects are set up only after the grid reports it is ready, when the sizes they
			// depend on are known; the buttons are read again from App.sLayouts for this page.
			mGrid.setListener(new GridRelativeLayout.OnGridReadyCallback() {
				@Override
				public void onGridReady() {
					for (RemoteButton btn : App.sLayouts[mPage].getButtons()) {
						btn.initRect();
					}
				}
			});
			return mRootView;
		}
	}
}
