/*
 * A full-screen dialog where the user types text and sends it through the OnSendTextToTV listener,
 * optionally followed by Enter, or asks the listener to clear the text on the other side. onCreate
 * binds the views and wires the send, clear and help buttons, and the help button toggles a
 * tooltip popup. A status line tells the user whether text can currently be sent, and outside code
 * updates it through toggleTextSending, which only has an effect once onCreate has bound the
 * views. Each successful send empties the field and closes the dialog.
 */
package com.velvevo.mobilemagicremote.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvevo.mobilemagicremote.R;

public class SendTextDialog extends AppCompatDialog {

    /**
     * Supplied once by the constructor; the send and clear handlers call it without a check, so it
     * must be non-null before either button is pressed.
     */
    private OnSendTextToTV mSendTextListener;

    private PopupWindow mPopUp;
    private Button mButtonSendText;
    private ImageButton mButtonEmptyText;
    private ImageButton mImageButtonHelp;
    private EditText mEditText;
    private CheckBox mCheckBoxDoSendEnter;
    private TextView mTextViewMessage;

    private static final String TAG = "SendTextDialog";

    public SendTextDialog(Context context, OnSendTextToTV onSendTextToTVListener) {
        super(context);

        mSendTextListener = onSendTextToTVListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_text);

        setTitle(getContext().getString(R.string.kbd_type_text_title));

        mEditText = (EditText) findViewById(R.id.etText);
        mTextViewMessage = (TextView) findViewById(R.id.tvMessage);

        // Both dimensions use MATCH_PARENT so the dialog fills the window rather than wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Opens the keyboard as soon as the dialog appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mButtonEmptyText = (ImageButton) findViewById(R.id.btnEmptyText);
        mButtonSendText = (Button) findViewById(R.id.btnSendText);
        // The handler reads mCheckBoxDoSendEnter, which is bound only at the end of onCreate; this
        // works because the handler runs on a later click, after onCreate has finished.
        mButtonSendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text and the checkbox state are read at click time, so the listener gets
                // exactly what is on screen, including an empty string if nothing was typed.
                mSendTextListener.sendTextToTV(mEditText.getText().toString(), mCheckBoxDoSendEnter.isChecked());
                // Clearing before dismiss means the next time this dialog instance is shown, it
                // starts with an empty field.
                mEditText.setText("");
                dismiss();
            }
        });

        mButtonEmptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the listener is told to clear; the local edit field keeps its contents.
                mSendTextListener.sendClearText();
            }
        });

        mImageButtonHelp = (ImageButton) findViewById(R.id.ibHelp);
        mImageButtonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPopUp is assigned further down in onCreate; the listener can use it because it
                // reads the field only when clicked.
                if (mPopUp.isShowing()) {
                    mPopUp.dismiss();
                } else {
                    mPopUp.showAsDropDown(mImageButtonHelp);
                    mPopUp.update();
                }
            }
        });
        // The status line starts in the "can't be sent" state and changes only when
        // toggleTextSending is called after onCreate.
        mTextViewMessage.setText(getContext().getString(R.string.send_text_dialog_cant_be_send));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup is focusable, so the help button can close it again.
        mPopUp = new PopupWindow(inflater.inflate(R.layout.tooltip_send_text_dialog, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopUp.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.border));
        mPopUp.setOutsideTouchable(false);
        mCheckBoxDoSendEnter = (CheckBox) findViewById(R.id.cb_do_send_enter);
    }

    /**
     * Sets the status text to green for "can be sent" and yellow for "can't be sent"; a call
     * before onCreate finds mTextViewMessage null and is ignored, and onCreate then shows the
     * "can't be sent" message regardless.
     */
    public void toggleTextSending(boolean canSend) {
        Log.d(TAG, "toggleTextSending(canSend: " + canSend + ")");
        if (mTextViewMessage != null) {
            if (canSend) {
                mTextViewMessage.setText(getContext().getString(R.string.send_text_dialog_can_be_send));
                mTextViewMessage.setTextColor(Color.GREEN);
            } else {
                mTextViewMessage.setText(getContext().getString(R.string.send_text_dialog_cant_be_send));
                mTextViewMessage.setTextColor(Color.YELLOW);
            }
        }
    }

    /**
     * Callbacks the dialog's owner implements: sendTextToTV gets the typed text and the Enter
     * flag, and sendClearText is sent with no text.
     */
    public interface OnSendTextToTV {

        void sendTextToTV(String text, boolean sendEnter);
        void sendClearText();
    }
}
