/*
 * Dialog that lists the apps on the connected TV and launches the one the user taps. The "type"
 * argument, read in onCreate, picks the loader. "Netcast TV" uses the launcher's generic app list,
 * while "webOS TV" and every other value use webOS launch points. Each AsyncTask only issues the
 * request; results arrive in a listener that fills mListView and installs a click handler. The
 * click handler asks App.getLauncher() to launch the chosen app and closes the dialog.
 * onPostExecute hides the progress bar once the request call returns.
 */
package com.velvevo.mobilemagicremote.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.velvevo.mobilemagicremote.App;
import com.velvevo.mobilemagicremote.R;
import com.velvevo.mobilemagicremote.adapter.AppAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsDialog extends AppCompatDialogFragment {
	private static final String TAG = "AppsDialog";
	String mType;
	ListView mListView;
	ProgressBar mProgressBar;

	/**
	 * Instances must come from here so that onCreate finds the "type" argument. Switching on a
	 * null String throws NullPointerException.
	 */
	public static AppsDialog newInstance(String type) {
		AppsDialog fragment = new AppsDialog();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getArguments().getString("type");
		// Loading starts in onCreate, before onCreateView has assigned mListView. The listeners
		// therefore touch the list only once the fragment is visible.
		switch (mType) {
			case "webOS TV": {
				new AppsDialog.GetWebOSLaunchPointsTask().execute();
				break;
			}
			case "Netcast TV": {
				new AppsDialog.GetNetCastAppsTask().execute();
				break;
			}
			default: {
				new AppsDialog.GetWebOSLaunchPointsTask().execute();
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_select_app, container, false);
		getDialog().setTitle(R.string.select_app);
		getDialog().setCancelable(true);

		mListView = (ListView) root.findViewById(R.id.lvApps);
		mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		Button btnCancel = (Button) root.findViewById(R.id.btnAppCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return root;
	}

	@Override public void onResume() {
		super.onResume();
		// Applied on every resume so the dialog window fills the screen in both dimensions.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Collects launch points into apps, the same list object doInBackground returns. That list may
	 * still be empty when it is returned, because the entries are added later by the listener.
	 */
	class GetWebOSLaunchPointsTask extends AsyncTask<Void, Void, List<AppInfo>> {

		List<AppInfo> apps = new ArrayList<>();

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			// Assumes the launcher is a WebOSTVService; any other Launcher type makes this cast
			// throw ClassCastException.
			if (App.getLauncher() != null) {
				((WebOSTVService) App.getLauncher()).getLaunchPoints(launchPointsListener);
			}
			return apps;
		}

		@Override
		protected void onPostExecute(List<AppInfo> apps) {
			mProgressBar.setVisibility(View.GONE);
		}


		WebOSTVService.LaunchPointsListener launchPointsListener = new WebOSTVService.LaunchPointsListener() {
			@Override
			public void onSuccess(JSONArray objects) {
				if (isVisible()) { // not when dialog already closed and callback received
					for (int i = 0; i < objects.length(); i++) {
						// An entry without an "id" string is logged and skipped, so the list can
						// be shorter than the JSON array.
						try {
							JSONObject obj = objects.getJSONObject(i);
							AppInfo app = new AppInfo();
							app.setId(obj.getString("id"));
							app.setRawData(obj);
							apps.add(app);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					mListView.setAdapter(new AppAdapter(getActivity(), R.layout.item_select_app, (ArrayList) apps));
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The click handler is the same in both tasks. The launch result is
							// only logged, and the dialog closes right after the request without
							// waiting for it. With no launcher, a toast is shown and the dialog
							// stays open.
							final AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
							if (App.getLauncher() != null) {
								App.getLauncher().launchAppWithInfo(appInfo, null, new Launcher.AppLaunchListener() {
									@Override
									public void onSuccess(LaunchSession object) {
										Log.d(TAG, "LaunchApp " + appInfo.getName() + " success: " + object);
									}

									@Override
									public void onError(ServiceCommandError error) {
										Log.d(TAG, "LaunchApp " + appInfo.getName() + " error:" + error);
									}
								});
								dismiss();
							} else {
								Toast.makeText(getActivity(), "No app launcher available!", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}

			@Override
			public void onError(ServiceCommandError error) {
				Log.d(TAG, "AppList error: " + error);
			}
		};
	}

	/**
	 * Uses the generic Launcher app list instead of webOS launch points and returns null, since
	 * the listener supplies the list itself.
	 */
	class GetNetCastAppsTask extends AsyncTask<Void, Void, List<AppInfo>> {

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			if (App.getLauncher() != null) {
				App.getLauncher().getAppList(mAppListListener);
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<AppInfo> apps) {
			mProgressBar.setVisibility(View.GONE);
		}


		Launcher.AppListListener mAppListListener = new Launcher.AppListListener() {
			@Override
			public void onSuccess(List<AppInfo> object) {
				if (isVisible()) { // not when dialog already closed and callback received
					// The list from the launcher is handed to the adapter directly, so it must
					// actually be an ArrayList for this cast to succeed.
					mListView.setAdapter(new AppAdapter(getActivity(), R.layout.item_select_app, (ArrayList) object));
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							final AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
							if (App.getLauncher() != null) {
								App.getLauncher().launchAppWithInfo(appInfo, null, new Launcher.AppLaunchListener() {
									@Override
									public void onSuccess(LaunchSession object) {
										Log.d(TAG, "LaunchApp " + appInfo.getName() + " success: " + object);
									}

									@Override
									public void onError(ServiceCommandError error) {
										Log.d(TAG, "LaunchApp " + appInfo.getName() + " error:" + error);
									}
								});
								dismiss();
							} else {
								Toast.makeText(getActivity(), "No app launcher available!", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}

			@Override
			public void onError(ServiceCommandError error) {
				Log.d(TAG, "AppList error: " + error);
			}
		};
	}
}
