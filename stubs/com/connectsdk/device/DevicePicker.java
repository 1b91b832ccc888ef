// Stand-in for the TV control SDK: the dialog that lists the TVs found.
package com.connectsdk.device;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;

public class DevicePicker {
    private final Activity mActivity;
    private AlertDialog mDialog;
    private ConnectableDevice mPicked;

    public DevicePicker(Activity activity) {
        mActivity = activity;
    }

    /**
     * Lists the TVs found from now on by name; getListView() items are the ConnectableDevice
     * objects, and a tap goes to the listener with that list as parent.
     */
    public AlertDialog getPickerDialog(String title, AdapterView.OnItemClickListener listener) {
        ArrayAdapter<ConnectableDevice> adapter =
                new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1);
        DiscoveryManager.getInstance().addListener(new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                if (adapter.getPosition(device) < 0) {
                    adapter.add(device);
                }
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                adapter.remove(device);
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            }
        });
        // In this stub, a tap reaches the listener with a null view and the position passed again
        // as the id, unlike the library's list, which passes the tapped row.
        mDialog = new AlertDialog.Builder(mActivity).setTitle(title).setAdapter(adapter,
                (dialog, which) -> listener.onItemClick(mDialog.getListView(), null, which, which))
                .create();
        return mDialog;
    }

    public void pickDevice(ConnectableDevice device) {
        mPicked = device;
        mDialog.dismiss();
    }

    public void cancelPicker() {
        mDialog.dismiss();
        if (mPicked != null) {
            mPicked.cancelPairing();
        }
    }
}
