/*
 * A full-screen picker that lists the saved layouts from DataService, shows the current grid size
 * and passes the tapped layout to a registered listener before closing. All setup happens in the
 * constructor, so the layout list is read once, when the dialog is built.
 */
package com.velvevo.mobilemagicremote.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvevo.mobilemagicremote.App;
import com.velvevo.mobilemagicremote.R;
import com.velvevo.mobilemagicremote.adapter.LayoutsAdapter;
import com.velvevo.mobilemagicremote.model.Layout;
import com.velvevo.mobilemagicremote.service.DataService;

import java.util.List;

public class LayoutSelectionDialog extends AppCompatDialog {


    private final DataService dataService;
    /**
     * Read once from DataService in the constructor; the adapter gets this list and taps index
     * into it.
     */
    private List<Layout> mLayouts;
    private Button mButtonCancel;
    private TextView mTextViewCurrentScreenSize;
    private ListView mListViewLayouts;

    private OnLayoutSelectionDialogListener mOnLayoutSelectedListener;

    public OnLayoutSelectionDialogListener getOnLayoutSelectedListener() {
        return mOnLayoutSelectedListener;
    }

    /**
     * Can be set after construction, because the listener is only looked up when a row is tapped.
     */
    public void setOnLayoutSelectedListener(OnLayoutSelectionDialogListener onLayoutSelectedListener) {
        this.mOnLayoutSelectedListener = onLayoutSelectedListener;
    }

    public LayoutSelectionDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_select_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setTitle(R.string.layout_editor_select_layout_title);
        dataService = DataService.getInstance(context);
        mLayouts = dataService.getLayouts();

        mButtonCancel = (Button) this.findViewById(R.id.btnCancel);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTextViewCurrentScreenSize = (TextView) findViewById(R.id.tvCurrentScreenSize);
        // Columns and rows are joined into text such as "4x6" for 4 columns and 6 rows, then
        // placed into the current_screen_size format string.
        mTextViewCurrentScreenSize.setText(String.format(getContext().getString(R.string.current_screen_size), App.sGridCols + "x" + App.sGridRows));

        mListViewLayouts = (ListView) findViewById(R.id.lvLayouts);
        mListViewLayouts.setAdapter(new LayoutsAdapter(context, R.layout.item_select_layout, mLayouts));
        mListViewLayouts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Layout layout = mLayouts.get(position);
                // With no listener the tap only closes the dialog; the listener runs before
                // dismiss, so it is called while the dialog is still open.
                if (mOnLayoutSelectedListener != null)
                    mOnLayoutSelectedListener.onLayoutSelected(layout);
                dismiss();
            }
        });

    }

    public interface OnLayoutSelectionDialogListener {
        void onLayoutSelected(Layout layout);
    }
}
