/*
 * Binds each Layout to a row showing its name, its grid size as columns by rows, and a lock icon
 * when it is a system layout.
 */
package com.velvevo.mobilemagicremote.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevo.mobilemagicremote.R;
import com.velvevo.mobilemagicremote.model.Layout;

import java.util.List;

public class LayoutsAdapter extends ArrayAdapter<Layout> {
    /**
     * This field is static, so one value is shared by all adapters in the process. Zero means the
     * color has not been captured yet.
     */
    private static int sDefaultTextColor = 0;

    private int mResourceId;

    public LayoutsAdapter(Context context, int resource, List<Layout> objects) {
        super(context, resource, objects);
        mResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(getContext(), mResourceId, null);

        Layout layout = getItem(position);

        TextView tvName = (TextView)convertView.findViewById(R.id.tv_li_name);
        tvName.setText(layout.getName());

        TextView tvSize = (TextView)convertView.findViewById(R.id.tv_li_size);
        // Columns come first: a layout with 4 columns and 6 rows shows "4x6".
        tvSize.setText(layout.getCols() + "x" + layout.getRows());

        if (sDefaultTextColor == 0) {
            sDefaultTextColor = tvSize.getCurrentTextColor();
        }

        ImageView ivIsSystem = (ImageView)convertView.findViewById(R.id.ivIsSystem);
        if (layout.isSystem()) {
            ivIsSystem.setImageResource(R.drawable.lock);
        } else {
            // Clearing the drawable stops a recycled row from keeping a previous system layout's
            // lock.
            ivIsSystem.setImageDrawable(null);
        }

        return convertView;
    }

}
