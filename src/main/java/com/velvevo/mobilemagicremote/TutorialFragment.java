/*
 * Builds one page of a paged tutorial. newInstance packs the page number, title, text and image
 * resource into the argument Bundle, and onCreateView inflates the page layout and fills its three
 * views from those arguments.
 */
package com.velvevo.mobilemagicremote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One tutorial page: title, text and image, all taken from the arguments.
 */
public class TutorialFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";
    private static final String ARG_IMAGE = "image";

    /**
     * Everything goes through setArguments, which the framework keeps when it recreates the
     * fragment, so onCreateView reads getArguments() rather than fields. Position is not read in
     * this class; code that looks pages up, such as the tutorial tests, matches on it.
     */
    public static TutorialFragment newInstance(int position, String title, String text, int imageRes) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_IMAGE, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ((TextView) view.findViewById(R.id.tut_title)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.tut_text)).setText(getArguments().getString(ARG_TEXT));
        ((ImageView) view.findViewById(R.id.tut_image)).setImageResource(getArguments().getInt(ARG_IMAGE));
        return view;
    }
}
