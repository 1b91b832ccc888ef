/*
 * Lists RemoteButton entries with the name and drawable of each button's type. Each row also has a
 * help icon that opens a dialog showing that type's help string rendered as HTML.
 */
package com.velvevo.mobilemagicremote.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevo.mobilemagicremote.R;
import com.velvevo.mobilemagicremote.component.RemoteButton;

import java.util.List;

/**
 * Custom adapter represents the buttons list.
 */
public class ButtonsAdapter extends ArrayAdapter<RemoteButton> {
    private int mResourceId;
	LayoutInflater mInflater;

    public ButtonsAdapter(Context context, int resource, List<RemoteButton> objects) {
        super(context, resource, objects);
        mResourceId = resource;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(getContext(), mResourceId, null);

        final RemoteButton button = getItem(position);

        TextView btnName = (TextView) convertView.findViewById(R.id.tv_bi_name);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_bi_image);
        ImageView ivHelp = (ImageView) convertView.findViewById(R.id.ibHelp);

        // Keeping the help icon unfocusable lets the list row itself still receive item clicks and
        // focus.
        ivHelp.setFocusable(false);
        // The listener is set again on each bind, so a recycled row opens help for its current
        // button, which is captured as the final local.
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(mInflater.inflate(R.layout.tooltip_button_help, null));
                AlertDialog dialog = builder.create();

                dialog.show();

                // The dialog's views exist only after show(), so the help text is looked up and
                // filled in afterwards.
                TextView tvHelp = (TextView)dialog.findViewById(R.id.tvHelp);
                tvHelp.setText(Html.fromHtml(getContext().getString(button.getType().getHelpStringId())));
            }
        });

        // Name and icon both come from the button's type, so buttons of the same type look
        // identical in the list.
        btnName.setText(button.getType().getName());
        ivIcon.setImageResource(button.getType().getDrawableId());

        return convertView;
    }
}
