/*
 * Lets the user change a remote button's size and its four span values on a preview copy, then
 * hands the copy to a listener. The constructor builds the preview from the source button's type,
 * size and spans, adds it to the container and wires every control. Each change updates the
 * preview, refreshes the matching text view and calls initRect so the preview is recomputed. Width
 * and height move by one between 1 and the limits from setMaxSize; spans move by one between 0 and
 * 100 through changePadding. The dialog does not close itself: OK and Cancel only notify the
 * listener.
 */
package com.velvevo.mobilemagicremote.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvevo.mobilemagicremote.R;
import com.velvevo.mobilemagicremote.component.RemoteButton;
import com.velvevo.mobilemagicremote.listener.RepeatListener;

public class ResizeButtonDialog extends AppCompatDialog {

    private static final String TAG = "ResizeDialog";

    /**
     * mNewWidth and mNewHeight track the size set on the preview. The max fields stay 0 until
     * setMaxSize is called, and while they are 0 every increase tap is ignored.
     */
    private int mNewWidth, mNewHeight, mMaxWidth, mMaxHeight;

    private TextView mTextViewWidth, mTextViewHeight;
    private Button mButtonWidthInc, mButtonWidthDec, mButtonHeightInc, mButtonHeightDec;
    private Button mButtonOk, mButtonCancel;
    /**
     * Must be set before OK or Cancel is tapped: both handlers call it through
     * getOnOkCancelListener() with no null check.
     */
    private OnOkCancelListener mOnOkCancelListener;

    private Button mButtonLeftDec, mButtonLeftInc, mButtonRightDec, mButtonRightInc, mButtonTopDec, mButtonTopInc, mButtonBottomDec, mButtonBottomInc;
    private TextView mTextViewLeft, mTextViewRight, mTextViewTop, mTextViewBottom;

    private RelativeLayout mButtonContainer;

    private RemoteButton mButton;

    /**
     * onOkClick receives the edited preview; onCancelClick passes nothing back.
     */
    public interface OnOkCancelListener {
        void onOkClick(RemoteButton newButton);

        void onCancelClick();
    }

    public OnOkCancelListener getOnOkCancelListener() {
        return mOnOkCancelListener;
    }

    public void setOnOkCancelListener(OnOkCancelListener onOkCancelListener) {
        this.mOnOkCancelListener = onOkCancelListener;
    }

    /**
     * Can be called after construction, since the limits are only read when an increase button is
     * tapped. Example: with maxW 4 and a width of 3, one tap gives 4 and further taps do nothing.
     */
    public void setMaxSize(int maxW, int maxH) {
        mMaxWidth = maxW;
        mMaxHeight = maxH;
    }

    public ResizeButtonDialog(Context context, RemoteButton sourceButton) {
        super(context);
        setContentView(R.layout.dialog_resize_button);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setTitle(R.string.resize_button_title);

        // The dialog's handlers write only to the copy mButton, never to sourceButton.
        mNewWidth = sourceButton.getSizeW();
        mNewHeight = sourceButton.getSizeH();

        mTextViewWidth = (TextView) findViewById(R.id.resizeWValue);
        mTextViewHeight = (TextView) findViewById(R.id.resizeHValue);
        mTextViewWidth.setText(String.valueOf(mNewWidth));
        mTextViewHeight.setText(String.valueOf(mNewHeight));

        mButtonWidthInc = (Button) findViewById(R.id.resizeWInc);
        mButtonWidthDec = (Button) findViewById(R.id.resizeWDec);
        mButtonHeightInc = (Button) findViewById(R.id.resizeHInc);
        mButtonHeightDec = (Button) findViewById(R.id.resizeHDec);
        mButtonOk = (Button) findViewById(R.id.resizeBtnOk);
        mButtonCancel = (Button) findViewById(R.id.resizeBtnCancel);

        mButtonLeftDec = (Button) findViewById(R.id.btnLeftDec);
        mButtonLeftInc = (Button) findViewById(R.id.btnLeftInc);
        mButtonRightDec = (Button) findViewById(R.id.btnRightDec);
        mButtonRightInc = (Button) findViewById(R.id.btnRightInc);
        mButtonTopDec = (Button) findViewById(R.id.btnTopDec);
        mButtonTopInc = (Button) findViewById(R.id.btnTopInc);
        mButtonBottomDec = (Button) findViewById(R.id.btnBottomDec);
        mButtonBottomInc = (Button) findViewById(R.id.btnBottomInc);


        mTextViewLeft = (TextView) findViewById(R.id.leftValue);
        mTextViewRight = (TextView) findViewById(R.id.rightValue);
        mTextViewTop = (TextView) findViewById(R.id.topValue);
        mTextViewBottom = (TextView) findViewById(R.id.bottomValue);

        mButtonContainer = (RelativeLayout) findViewById(R.id.buttonContainer);
        // The copy is created at position 0,0 with the source's type and size; copySpans brings
        // over its spans, and initRect must follow so the preview reflects them.
        mButton = RemoteButton.Builder.create(getContext(), sourceButton.getType(), 0, 0, sourceButton.getSizeW(), sourceButton.getSizeH());
        mButton.copySpans(sourceButton);
        mButton.initRect();
        mButtonContainer.addView(mButton);

        // The span texts start from the copy's values, so they show what copySpans carried over.
        mTextViewLeft.setText(String.valueOf(mButton.getSpanLeft()));
        mTextViewRight.setText(String.valueOf(mButton.getSpanRight()));
        mTextViewTop.setText(String.valueOf(mButton.getSpanTop()));
        mTextViewBottom.setText(String.valueOf(mButton.getSpanBottom()));

        // set listeners

        mButtonWidthInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNewWidth < mMaxWidth) {
                    mNewWidth++;
                    mTextViewWidth.setText(String.valueOf(mNewWidth));
                    mButton.setSizeW(mNewWidth);
                    mButton.initRect();
                }
            }
        });
        mButtonWidthDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floor of 1 keeps the width positive. A source wider than the maximum can
                // still be shrunk but not grown.
                if (mNewWidth > 1) {
                    mNewWidth--;
                    mTextViewWidth.setText(String.valueOf(mNewWidth));
                    mButton.setSizeW(mNewWidth);
                    mButton.initRect();
                }
            }
        });
        mButtonHeightInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNewHeight < mMaxHeight) {
                    mNewHeight++;
                    mTextViewHeight.setText(String.valueOf(mNewHeight));
                    mButton.setSizeH(mNewHeight);
                    mButton.initRect();
                }
            }
        });
        mButtonHeightDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNewHeight > 1) {
                    mNewHeight--;
                    mTextViewHeight.setText(String.valueOf(mNewHeight));
                    mButton.setSizeH(mNewHeight);
                    mButton.initRect();
                }
            }
        });
        // The span buttons use a RepeatListener touch listener instead of a click listener, each
        // passing a single step of plus or minus one to changePadding.
        mButtonLeftDec.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePadding(-1, 0, 0, 0);
            }
        }));
        mButtonLeftInc.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePadding(1, 0, 0, 0);
            }
        }));
        mButtonRightDec.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePadding(0, -1, 0, 0);
            }
        }));
        mButtonRightInc.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePadding(0, 1, 0, 0);
            }
        }));
        mButtonTopDec.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePadding(0, 0, -1, 0);
            }
        }));
        mButtonTopInc.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePadding(0, 0, 1, 0);
            }
        }));
        mButtonBottomDec.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePadding(0, 0, 0, -1);
            }
        }));
        mButtonBottomInc.setOnTouchListener(new RepeatListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePadding(0, 0, 0, 1);
            }
        }));

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview copy itself is handed over, not the source button; the listener
                // decides whether to dismiss.
                getOnOkCancelListener().onOkClick(mButton);
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnOkCancelListener().onCancelClick();
            }
        });
    }

    /**
     * Only the sign of each argument matters: any negative value lowers that span by 1 and any
     * positive value raises it by 1, so changePadding(0, 5, 0, 0) still adds just 1 to the right
     * span. Zero leaves a span as it is.
     */
    private void changePadding(int l, int r, int t, int b) {
        // Example: a left span of 0 ignores a decrease and one of 100 ignores an increase, so each
        // span stays within 0 to 100.
        if (l < 0 && mButton.getSpanLeft() > 0) {
            mButton.setSpanLeft(mButton.getSpanLeft() - 1);
            mTextViewLeft.setText(String.valueOf(mButton.getSpanLeft()));
        } else if (l > 0 && mButton.getSpanLeft() < 100) {
            mButton.setSpanLeft(mButton.getSpanLeft() + 1);
            mTextViewLeft.setText(String.valueOf(mButton.getSpanLeft()));
        }
        if (r < 0 && mButton.getSpanRight() > 0) {
            mButton.setSpanRight(mButton.getSpanRight() - 1);
            mTextViewRight.setText(String.valueOf(mButton.getSpanRight()));
        } else if (r > 0 && mButton.getSpanRight() < 100) {
            mButton.setSpanRight(mButton.getSpanRight() + 1);
            mTextViewRight.setText(String.valueOf(mButton.getSpanRight()));
        }
        if (t < 0 && mButton.getSpanTop() > 0) {
            mButton.setSpanTop(mButton.getSpanTop() - 1);
            mTextViewTop.setText(String.valueOf(mButton.getSpanTop()));
        } else if (t > 0 && mButton.getSpanTop() < 100) {
            mButton.setSpanTop(mButton.getSpanTop() + 1);
            mTextViewTop.setText(String.valueOf(mButton.getSpanTop()));
        }
        if (b < 0 && mButton.getSpanBottom() > 0) {
            mButton.setSpanBottom(mButton.getSpanBottom() - 1);
            mTextViewBottom.setText(String.valueOf(mButton.getSpanBottom()));
        } else if (b > 0 && mButton.getSpanBottom() < 100) {
            mButton.setSpanBottom(mButton.getSpanBottom() + 1);
            mTextViewBottom.setText(String.valueOf(mButton.getSpanBottom()));
        }
        // Called once after all four spans are handled, so the preview is recomputed whether or
        // not a step was clamped.
        mButton.initRect();
    }
}
