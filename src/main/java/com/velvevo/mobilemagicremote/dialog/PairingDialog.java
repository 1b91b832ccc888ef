/*
 * Asks the user for the pairing code and sends it to the given device, also storing it through
 * DataService under the device's id. OK leaves the dialog open and only hides the keyboard. Cancel
 * tells the device to cancel pairing and closes the dialog.
 */
package com.velvevo.mobilemagicremote.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.connectsdk.device.ConnectableDevice;
import com.velvevo.mobilemagicremote.R;
import com.velvevo.mobilemagicremote.service.DataService;

public class PairingDialog extends AppCompatDialog {

    private ConnectableDevice mDevice;

    public PairingDialog(Context context, ConnectableDevice device) {
        super(context);
        mDevice = device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_pairing_key);
        setTitle(this.getContext().getString(R.string.device_picker_pairing_enter_code));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Opens the keyboard along with the dialog so the code can be typed at once.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText editText = (EditText) findViewById(R.id.pairingKeyEditText);
        Button btnOk = (Button) findViewById(R.id.btnOk);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no device OK does nothing, and Cancel only dismisses.
                if (mDevice != null) {
                    // Surrounding spaces are trimmed, and the same trimmed value is both sent and
                    // stored.
                    String value = editText.getText().toString().trim();

                    mDevice.sendPairingKey(value);
                    DataService.getInstance(getContext()).addPairingKey(mDevice.getId(), value);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Only the keyboard is hidden here; the dialog stays open until something else
                    // dismisses it.
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDevice != null)
                    mDevice.cancelPairing();

                PairingDialog.this.dismiss();
            }
        });
    }
}
