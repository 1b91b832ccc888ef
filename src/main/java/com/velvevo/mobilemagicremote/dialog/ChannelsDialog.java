/*
 * Shows the TV's channel list in a full-screen dialog fragment and switches the TV to the channel
 * the user taps. Creating the fragment starts GetChannelsTask, which asks App.getTVControl() for
 * the channel list. The reply arrives in a listener that fills the ListView, wires the two sort
 * buttons and sets the tap handler. The list view and progress bar are looked up in onCreateView,
 * so the listener relies on the view already existing, which its isVisible() check guards. The
 * sort buttons and the tap handler all share one channels list, which is sorted in place.
 */
package com.velvevo.mobilemagicremote.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.velvevo.mobilemagicremote.App;
import com.velvevo.mobilemagicremote.R;
import com.velvevo.mobilemagicremote.adapter.ChannelAdapter;

import java.util.Collections;
import java.util.List;

public class ChannelsDialog extends AppCompatDialogFragment {
    private static final String TAG = "ChannelsDialog";

    private ListView mListView;
    private ProgressBar mProgressBar;
    /**
     * Each flag says which way the next tap of its sort button sorts: true means the next tap
     * sorts in descending order. The two flags are separate, so sorting by name does not change
     * which way the number button sorts next.
     */
    private boolean channelsReverseNum = true;
    private boolean channelsReverseName = true;

    public static ChannelsDialog newInstance() {
        return new ChannelsDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request is started before the view exists; the reply is handled later by the task's
        // listener, which reads mListView as set in onCreateView.
        new GetChannelsTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_select_channel, container, false);

        getDialog().setTitle(R.string.select_channel);
        // The back key can close the dialog as well as the cancel button.
        getDialog().setCancelable(true);

        mListView = (ListView) v.findViewById(R.id.lvChannels);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        Button btnCancel = (Button) v.findViewById(R.id.btnChCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the window is made full-screen each time the dialog comes back
        // into view.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Only sends the channel-list request; the channels reach channelListListener, not
     * doInBackground's return value.
     */
    class GetChannelsTask extends AsyncTask<Void, Void, List<ChannelInfo>> {
        TVControl.ChannelListListener channelListListener = new TVControl.ChannelListListener() {
            @Override
            public void onSuccess(final List<ChannelInfo> channels) {
                // A reply that arrives while the fragment is not visible, for example after it was
                // dismissed, is dropped without touching any view.
                if (isVisible()) {
                    final ChannelAdapter channelAdapter = new ChannelAdapter
                            (
                                    getActivity(),
                                    R.layout.item_select_channel,
                                    channels
                            );
                    // The sort buttons are looked up through the dialog rather than the inflated
                    // view, so they must be part of the dialog's window content.
                    final ImageButton ibSortNum = (ImageButton) getDialog().findViewById(R.id.ib_sort_num);
                    final ImageButton ibSortName = (ImageButton) getDialog().findViewById(R.id.ib_sort_name);
                    ibSortNum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Example: starting from true, the first tap sorts by descending
                            // number and shows the reverse icon; a second tap sorts ascending and
                            // restores the normal icon.
                            if (channelsReverseNum) {
                                Collections.sort(channels, Collections.reverseOrder(ChannelInfo.NUM_ORDER));
                                channelsReverseNum = false;
                                ibSortNum.setImageResource(R.drawable.sort_reverse);
                            } else {
                                Collections.sort(channels, ChannelInfo.NUM_ORDER);
                                channelsReverseNum = true;
                                ibSortNum.setImageResource(R.drawable.sort);
                            }
                            // The list was sorted in place, so the adapter only needs to redraw.
                            channelAdapter.notifyDataSetChanged();
                        }
                    });
                    ibSortName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (channelsReverseName) {
                                Collections.sort(channels, Collections.reverseOrder(ChannelInfo.ALPHABETICAL_ORDER));
                                channelsReverseName = false;
                                ibSortName.setImageResource(R.drawable.sort_reverse);
                            } else {
                                Collections.sort(channels, ChannelInfo.ALPHABETICAL_ORDER);
                                channelsReverseName = true;
                                ibSortName.setImageResource(R.drawable.sort);
                            }
                            channelAdapter.notifyDataSetChanged();
                        }
                    });

                    // The first order is ascending by number, which fits channelsReverseNum
                    // starting true so that the first tap reverses it.
                    Collections.sort(channels, ChannelInfo.NUM_ORDER);
                    mListView.setAdapter(channelAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // The dialog is dismissed before the change is sent, so the error
                            // toast below uses the list's context, not the departed fragment's.
                            dismiss();
                            Log.d(TAG, "Change channel to " + position);
                            // Without a TV control the tap only closes the dialog and logs.
                            if (App.getTVControl() != null) {
                                // position indexes the same channels list that the sort buttons
                                // reorder and the adapter was given, so the chosen channel follows
                                // the order after any sort.
                                App.getTVControl().setChannel(channels.get(position), new ResponseListener<Object>() {
                                    @Override
                                    public void onError(ServiceCommandError error) {
                                        Log.d(TAG, "Change channel error: " + error);
                                        Toast.makeText(adapterView.getContext(), "" + error, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onSuccess(Object object) {
                                        Log.d(TAG, "Channel changed: " + object);
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                // Once the dialog has left its activity, there is nothing to show the error on.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

        @Override
        protected List<ChannelInfo> doInBackground(Void... voids) {
            if (App.getTVControl() != null) {
                App.getTVControl().getChannelList(channelListListener);
            }
            // Returns null because the channels come back through the listener; onPostExecute does
            // not use its argument.
            return null;
        }

        @Override
        protected void onPostExecute(List<ChannelInfo> channels) {
            // The spinner is hidden as soon as doInBackground returns, that is, once the request
            // has been issued.
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
