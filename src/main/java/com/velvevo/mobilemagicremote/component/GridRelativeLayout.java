/*
 * Divides its width into App.sGridCols square cells and shares the resulting geometry through
 * App's static fields. Outside edit mode, each size change computes the cell size, side margin and
 * row count and publishes them. In edit mode, it adopts the published columns and rows and draws
 * grid lines, even-numbered labels and a large size caption. The registered callback runs after
 * every size change, once those values are updated. getButtons returns the RemoteButton children
 * placed on the grid.
 */
package com.velvevo.mobilemagicremote.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.velvevo.mobilemagicremote.App;

import java.util.ArrayList;
import java.util.List;

public class GridRelativeLayout extends RelativeLayout {
    private static final String TAG = "Grid";

    private Paint mPaintLines, mPaintSmallText, mPaintBigText;

    private boolean mIsEditMode = false;

    private int mRows, mCols;

    private OnGridReadyCallback mListener;

    public GridRelativeLayout(Context context) {
        super(context, null);
        init();
    }

    public GridRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaintLines = new Paint();
        mPaintSmallText = new Paint();
        mPaintBigText = new Paint();

        // Columns are read once here. Later changes to App.sGridCols reach this view only through
        // onSizeChanged in edit mode.
        mCols = App.sGridCols;

        mPaintLines.setColor(Color.DKGRAY);

        mPaintSmallText.setColor(Color.GRAY);

        mPaintBigText.setColor(Color.GRAY);
        mPaintBigText.setTextAlign(Align.CENTER);
        mPaintBigText.setAlpha(50);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "onSizeChanged(w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh + ")");
        super.onSizeChanged(w, h, oldw, oldh);

        if (!mIsEditMode) {
            // Example: a width of 1000 with 6 columns gives a cell of 166 and a span of (1000 -
            // 996) / 2 = 2, which centers the grid. A height of 1500 then gives 9 rows, with the
            // leftover pixels dropped by integer division.
            App.setCellSize(getMeasuredWidth() / mCols);
            App.sGridSpan = (getMeasuredWidth() - App.getCellSize() * mCols) / 2;

            mRows = getMeasuredHeight() / App.getCellSize();

            App.sGridRows = mRows;

            Log.d(TAG, mCols + " x " + mRows + " [cellSize: " + App.getCellSize() + "; span: " + App.sGridSpan + "]");
        } else {
            mCols = App.sGridCols;
            mRows = App.sGridRows;
        }

        mPaintBigText.setTextSize(getMeasuredWidth() / 10);
        // Labels scale with the cell, so a 150 px cell gives 100 px text, while the caption scales
        // with the width.
        mPaintSmallText.setTextSize(App.getCellSize() / 1.5f);

        if (mListener != null) {
            mListener.onGridReady();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mIsEditMode) {
            // draw grid
            for (int i = 0; i <= mCols; i ++) {
                // Vertical lines start at the span offset and run down to the last full row.
                canvas.drawLine(App.sGridSpan + App.getCellSize() * i, 0, App.sGridSpan + App.getCellSize() * i, mRows * App.getCellSize(), mPaintLines);

                // Only every second line gets a number, and 0 is skipped.
                if (i > 0 && i % 2 == 0) {
                    canvas.drawText(String.valueOf(i), App.getCellSize() * i - App.getCellSize() / 5, App.getCellSize() / 4 + 10, mPaintSmallText);
                }
            }

            for (int i = 0; i <= mRows; i ++) {
                canvas.drawLine(App.sGridSpan, App.getCellSize() * i, App.sGridSpan + mCols * App.getCellSize(), App.getCellSize() * i, mPaintLines);

                if (i > 0 && i % 2 == 0) {
                    canvas.drawText(String.valueOf(i), App.sGridSpan, App.getCellSize() * i - App.getCellSize() / 4, mPaintSmallText);
                }
            }
            canvas.drawText(mCols + " x " + mRows, mCols * App.getCellSize() / 2, mRows * App.getCellSize() / 2, mPaintBigText);
        }
    }

    public void setListener(OnGridReadyCallback listener) {
        mListener = listener;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * This only flips the flag. Columns and rows pick it up at the next size change, and drawing
     * picks it up at the next draw.
     */
    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
    }

    public int getRows() {
        return mRows;
    }

    public int getCols() {
        return mCols;
    }

    public List<RemoteButton> getButtons(){
        List<RemoteButton> buttons = new ArrayList<RemoteButton>();

        // Only direct children are checked, in child order.
        for (int i = 0; i < getChildCount(); i ++) {
            if (getChildAt(i) instanceof RemoteButton) {
                buttons.add((RemoteButton)getChildAt(i));
            }
        }

        return buttons;
    }

    public interface OnGridReadyCallback {
        void onGridReady();
    }
}
