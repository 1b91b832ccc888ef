/*
 * Lists Sensor objects by name. Items, count and ids are read from the adapter's own reference to
 * the given list, not from the base adapter.
 */
package com.velvevo.mobilemagicremote.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvevo.mobilemagicremote.R;

import java.util.ArrayList;
import java.util.List;

public class SensorAdapter extends ArrayAdapter<Sensor> {

    /**
     * The list starts empty, so a null list passed to the constructor still yields zero rows
     * instead of a failure.
     */
    private List<Sensor> mItems = new ArrayList<>();

    public SensorAdapter(Context context, int resource, List<Sensor> objects) {
        super(context, resource, objects);

        if (objects != null) {
            mItems = objects;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Sensor item = mItems.get(position);

        if (rowView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent but false attaches nothing yet, while still applying the
            // parent's layout params to the row.
            rowView = inflater.inflate(R.layout.item_sensor, parent, false);
        }

        TextView title = (TextView) rowView.findViewById(R.id.sensor_name);

        title.setText(item.getName());

        return rowView;
    }

    @Override
    public long getItemId(int position) {
        Sensor item = getItem(position);
        // The id is the Sensor's hashCode, so it does not depend on the row position.
        return item.hashCode();
    }

    @Override
    public Sensor getItem(int position) {
        return mItems.get(position);
    }

    /**
     *
     * @return list size or 0, if list is null
     */
    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

}
