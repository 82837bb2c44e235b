/*
 * Shows a program guide in two lists. On resume it loads channels, either all of them or one saved
 * channel list, then requests the guide data sets for those channels. It keys each set's entries
 * by channel id, and when a channel is picked in the first list, shows that channel's entries in
 * the second. The loaded arrays and the checked channel are saved with a timestamp. A restore
 * within fifteen minutes rebuilds both lists without a request. Layouts with a sliding pane open
 * it after loading and close it on selection.
 */
package com.selnovel.android.pctv.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;
import butterknife.Optional;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.model.AbsChannel;
import com.selnovel.android.pctv.model.Channel;
import com.selnovel.android.pctv.model.ChannelList;
import com.selnovel.android.pctv.model.EPGDataSet;
import com.selnovel.android.pctv.model.EPGEntry;
import com.selnovel.android.pctv.net.RequestFinishedCallback;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.request.ChannelListRequest;
import com.selnovel.android.pctv.net.request.ChannelsRequest;
import com.selnovel.android.pctv.net.request.EPGDataSetsRequest;
import com.selnovel.android.pctv.util.Http;
import com.selnovel.android.pctv.widget.ChannelListAdapter;
import com.selnovel.android.pctv.widget.EPGListAdapter;
import com.selnovel.android.pctv.widget.RPProgressBar;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class EPGActivity extends BaseActivity {

    /**
     * Keys for the state bundle, shared by onSaveInstanceState and onRestoreInstanceState.
     */
    static final String EPG = "EPG";
    static final String CHANNELS = "Channels";
    static final String CHANNEL = "Channel";
    static final String SAVE_TIME = "SaveTime";

    @InjectView(R.id.epg_list)
    ListView mEPGs;
    @InjectView(R.id.channel_list)
    ListView mChannels;
    @InjectView(R.id.progress_bar)
    RPProgressBar mProgressBar;
    @InjectView(R.id.empty_data_view)
    View mEmptyDataView;
    @InjectView(R.id.sliding_pane_layout)
    @Optional
    SlidingPaneLayout mSlidingPaneLayout;

    /**
     * Filled only by onEPGDataSetLoaded; onUpdateEPGList reads it, and a channel with no set gets
     * null back.
     */
    private SparseArray<EPGEntry[]> mEPGData;
    /**
     * Both arrays stay null until loaded or restored; onReloadData starts requests only while
     * either is null, so once both are set a resume fetches nothing.
     */
    private EPGDataSet[] mEPGDataSet;
    private Channel[] mChannelsData;

    public EPGActivity(){
        mEPGData = new SparseArray<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_epg);
        // Must follow setContentView, because the views are looked up in the content just set.
        ButterKnife.inject(this);

        if(mSlidingPaneLayout != null) {
            Resources res = getResources();
            mSlidingPaneLayout.setSliderFadeColor(res.getColor(R.color.epg_slider_fade_color));
            mSlidingPaneLayout.setParallaxDistance((int) res.getDimension(R.dimen.left_menu_parallax_distance));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after any onRestoreInstanceState, so a fresh restore makes this a
        // no-op.
        onReloadData();
    }

    protected void onReloadData() {
        // A stored list id of 0 selects the request for all channels; any other id requests that
        // one channel list.
        int channelListId = getPreferences().getChannelListId();
        onReloadData(channelListId);
    }

    protected void onReloadData(int channelListId) {
        if (mChannelsData == null || mEPGDataSet == null) {
            if (channelListId == 0) {
                startRequest(new ChannelsRequest(true), new RequestFinishedCallback<Channel[]>() {
                    @Override
                    public void onRequestFinished(Response<Channel[]> response) {
                        if (checkResponse(response)) {
                            onChannelsLoaded(response.getData());
                        }
                    }
                });
            } else {
                startRequest(new ChannelListRequest(channelListId, true), new RequestFinishedCallback<ChannelList>() {
                    @Override
                    public void onRequestFinished(Response<ChannelList> response) {
                        if (checkResponse(response)) {
                            ChannelList data = response.getData();
                            // A response without a list passes null, which onChannelsLoaded turns
                            // into an empty array.
                            onChannelsLoaded(data != null ? data.getChannels() : null);

                        } else if (response.getStatusCode() == Http.PAGE_NOT_FOUND) {
                            onReloadData(0);
                            getPreferences().setChannelListId(0);
                        }
                    }
                });
            }
        }
    }

    private void onChannelsLoaded(Channel[] data) {
        // No channels are shown as an empty list.
        mChannelsData = data != null ? data : new Channel[0];
        startRequest(new EPGDataSetsRequest(mChannelsData, true), new RequestFinishedCallback<EPGDataSet[]>() {
            @Override
            public void onRequestFinished(Response<EPGDataSet[]> response) {
                // An error only shows a toast; the channel list is still filled, and the data is
                // passed on, which onEPGDataSetLoaded accepts as null.
                if (response.hasError()) {
                    showToast(response.getErrorMessage());
                }
                // Sorting after the request was built is harmless: entries are found by channel
                // id, not by position.
                Arrays.sort(mChannelsData);
                mChannels.setAdapter(new ChannelListAdapter(EPGActivity.this, mChannelsData));
                // The guide adapter starts without entries; onUpdateEPGList fills it when a
                // channel is picked.
                mEPGs.setAdapter(new EPGListAdapter(EPGActivity.this, getPreferences().useEPGAccentFix(), false));
                onEPGDataSetLoaded(response.getData());
            }
        });
    }

    /**
     * Returns false for any error. A page-not-found error gets no toast, so the channel-list path
     * can fall back quietly.
     */
    private boolean checkResponse(Response<?> response) {
        boolean success = true;
        if (response.hasError()) {
            if (response.getStatusCode() != Http.PAGE_NOT_FOUND) {
                showToast(response.getErrorMessage());
            }
            success = false;
        }
        return success;
    }

    /**
     * Clears the map first so entries from an earlier load do not remain. A null array leaves it
     * empty, and if two sets share a channel id, the later one wins. The pane is opened so the
     * channel list is in view.
     */
    public void onEPGDataSetLoaded(EPGDataSet[] dataset) {
        mEPGDataSet = dataset;

        mEPGData.clear();
        if (mEPGDataSet != null) {
            for (EPGDataSet set : dataset) {
                mEPGData.put(set.getChannelId(), set.getEntries());
            }
        }
        if (mSlidingPaneLayout != null) {
            mSlidingPaneLayout.openPane();
        }
    }

    @OnItemClick(R.id.channel_list)
    protected void onChannelSelected(AdapterView<?> parent, View view, int position, long id) {
        onUpdateEPGList(position);
    }

    protected void onUpdateEPGList(int position) {
        boolean empty = false;
        // A negative position, such as -1 saved when no channel was checked, skips the update;
        // empty stays false and the empty view is hidden.
        if (position >= 0) {
            AbsChannel channel = (AbsChannel) mChannels.getItemAtPosition(position);
            // The long channel id is cast to an int key. A channel with no set, or an empty one,
            // shows the empty view.
            EPGEntry[] data = mEPGData.get((int) channel.getChannelId());
            empty = data == null || data.length == 0;
            EPGListAdapter adapter = (EPGListAdapter) mEPGs.getAdapter();
            adapter.setData(data);
            // Jumps back to the first entry, then closes the pane to reveal the guide list.
            mEPGs.setSelection(0);
            if (mSlidingPaneLayout != null) {
                mSlidingPaneLayout.closePane();
            }
        }
        mEmptyDataView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected RPProgressBar getRPProgressBar() {
        return mProgressBar;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArray(EPG, mEPGDataSet);
        outState.putParcelableArray(CHANNELS, mChannelsData);
        // Stores -1 when no channel is checked, which onUpdateEPGList ignores on restore.
        outState.putInt(CHANNEL, mChannels.getCheckedItemPosition());
        outState.putLong(SAVE_TIME, System.currentTimeMillis());
    }

    @Override
    protected void onRestoreInstanceState(@NotNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        long saveTime = savedInstanceState.getLong(SAVE_TIME);
        // 15 minutes is 900,000 ms. A state saved 10 minutes ago (600,000 ms) is restored; one
        // saved 20 minutes ago is not, so the fields stay null and onResume reloads them.
        long fifteenMinutes = 1000 * 60 * 15;
        if (saveTime + fifteenMinutes > System.currentTimeMillis()) {
            // Copied into typed arrays: a bundle read back from a parcel holds Parcelable[].
            Parcelable[] epg = savedInstanceState.getParcelableArray(EPG);
            Parcelable[] channels = savedInstanceState.getParcelableArray(CHANNELS);
            mEPGDataSet = epg != null ? Arrays.copyOf(epg, epg.length, EPGDataSet[].class) : null;
            mChannelsData = channels != null ? Arrays.copyOf(channels, channels.length, Channel[].class) : null;
            mChannels.setAdapter(new ChannelListAdapter(this, mChannelsData));
            mEPGs.setAdapter(new EPGListAdapter(this, getPreferences().useEPGAccentFix(),false));
            onEPGDataSetLoaded(mEPGDataSet);
            int position = savedInstanceState.getInt(CHANNEL);
            // Checks and scrolls to the saved channel, then fills the guide list as a click would.
            mChannels.setItemChecked(position, true);
            mChannels.setSelection(position);
            onUpdateEPGList(position);
        }
    }

}
