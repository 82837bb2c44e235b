/*
 * Shows a programme guide made of a channel list and the EPG entries of the selected channel. On
 * resume it loads channels (all of them, or the stored list with the same 404 fallback as
 * ChannelFragment) unless channel and EPG data are already held. It then fetches EPG data sets for
 * those channels, sorts the channels, installs both adapters and indexes entries by channel id.
 * Selecting a channel fills the EPG list from that index. Both arrays are saved in the instance
 * state and restored when less than 15 minutes old, which also skips the network reload.
 */
package com.selnovel.android.pctv.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.selnovel.android.pctv.util.PCTVPreferences;
import com.selnovel.android.pctv.widget.ChannelListAdapter;
import com.selnovel.android.pctv.widget.EPGListAdapter;

import java.util.Arrays;

public class EPGFragment extends BaseFragment {

    /**channel id -> EPGEntry[]*/
    private SparseArray<EPGEntry[]> mEPGData = new SparseArray<EPGEntry[]>();

    @InjectView(R.id.epg_list)
    ListView mEPGs;

    @InjectView(R.id.channel_list)
    ListView mChannels;

    /**
     * This is null for layouts without a sliding pane, and every use checks for that.
     */
    @InjectView(R.id.sliding_pane_layout)
    @Optional
    SlidingPaneLayout mSlidingPaneLayout;

    @InjectView(R.id.empty_data_view)
    View mEmptyDataView;

    /**
     * When both arrays are non-null, onReloadData makes no request. mChannelsData is set before
     * the EPG request, so it can be non-null while this one is still null.
     */
    private EPGDataSet[] mEPGDataSet;
    private Channel[] mChannelsData;

    public EPGFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.main_epg, null);
        ButterKnife.inject(this, result);

        if (mSlidingPaneLayout != null) {
            Resources r = getResources();
            mSlidingPaneLayout.setSliderFadeColor(r.getColor(R.color.epg_slider_fade_color));
            mSlidingPaneLayout.setParallaxDistance((int) r.getDimension(R.dimen.left_menu_parallax_distance));
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.bringToFront();
    }

    @Override
    public void onResume() {
        super.onResume();
        onReloadData();
        // Touch propagation is switched off while resumed and switched back on in onPause. This
        // assumes an attached BaseActivity.
        getBaseActivity().requestNotPropagateTouchEvents(true); //nebudu propagovat eventy ven
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseActivity().requestNotPropagateTouchEvents(false);
    }

    protected void onReloadData() {
        int pTvListId = getPreferences().getChannelListId();
        onReloadData(pTvListId);
    }

    protected void onReloadData(int pTvListId) {
        // After a valid restore both fields are set, so nothing is fetched. If either one is null,
        // channels and EPG are fetched again from scratch.
        if (mChannelsData == null || mEPGDataSet == null) {

            if(pTvListId == 0){
                startRequest(new ChannelsRequest(true), new RequestFinishedCallback<Channel[]>() {
                    @Override
                    public void onRequestFinished(Response<Channel[]> response) {
                        if (checkResponse(response)) {
                            onChannelsLoaded(response.getData());
                        }
                    }
                });
            } else{
                startRequest(new ChannelListRequest(pTvListId, true), new RequestFinishedCallback<ChannelList>() {
                    @Override
                    public void onRequestFinished(Response<ChannelList> response) {
                        if (checkResponse(response)) {
                            ChannelList list = response.getData();
                            onChannelsLoaded(list != null ? list.getChannels() : null);
                        } else {
                            // Falls back to all channels and resets the stored id to 0, as in
                            // ChannelFragment, while still attached.
                            if (response.getStatusCode() == Http.PAGE_NOT_FOUND && getBaseActivity() != null) {
                                onReloadData(0);
                                getPreferences().setChannelListId(0);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike the ChannelFragment version, this does not check attachment. The toast is dropped by
     * BaseFragment when there is no activity.
     */
    private boolean checkResponse(Response<?> response) {
        boolean result = true;
        if (response.hasError()) {
            result = false;
            if (response.getStatusCode() != Http.PAGE_NOT_FOUND) {
                showToast(response.getErrorMessage());
            }
        }
        return result;
    }

    /**
     * Channels are stored before the EPG request so that request and the adapters use the same
     * array.
     */
    private void onChannelsLoaded(final Channel[] channels) {
        // No channels are shown as an empty list.
        mChannelsData = channels != null ? channels : new Channel[0];
        startRequest(new EPGDataSetsRequest(mChannelsData, true), new RequestFinishedCallback<EPGDataSet[]>() {
            @Override
            public void onRequestFinished(Response<EPGDataSet[]> response) {
                // A result arriving after onPause is discarded. The adapters and mEPGDataSet stay
                // as they were, so the next resume requests again.
                if (isResumed()) {
                    // On error the channel list is still shown. A null data array leaves the EPG
                    // index empty.
                    if (response.hasError()) {
                        showToast(response.getErrorMessage());
                    }

                    // Sorts in place using Channel's natural order, so the saved array and the
                    // adapter share that order.
                    Arrays.sort(mChannelsData);
                    FragmentActivity activity = getActivity();
                    ChannelListAdapter channelListAdapter = new ChannelListAdapter(activity, mChannelsData);
                    mChannels.setAdapter(channelListAdapter);
                    PCTVPreferences pref = getPreferences();
                    mEPGs.setAdapter(new EPGListAdapter(activity, pref.useEPGAccentFix(), false));

                    //init cache
                    onEPGDataSetLoaded(response.getData());
                }
            }
        });
    }

    /**
     * Rebuilds the id-to-entries index from scratch. If two sets share a channel id, the later one
     * replaces the earlier one. The pane is then opened so the channel list is visible.
     */
    public void onEPGDataSetLoaded(EPGDataSet[] pEpgDataSet) {
        mEPGDataSet = pEpgDataSet;
        mEPGData.clear();
        if (mEPGDataSet != null) {
            for (EPGDataSet epgDataSet : pEpgDataSet) {
                mEPGData.put(epgDataSet.getChannelId(), epgDataSet.getEntries());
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

    /**
     * A negative position, such as the -1 that getCheckedItemPosition returns when nothing is
     * checked, skips the lookup and hides the empty-data view.
     */
    protected void onUpdateEPGList(int pPosition) {
        boolean showHidingView = false;
        if (pPosition >= 0) {
            AbsChannel c = (AbsChannel) mChannels.getItemAtPosition(pPosition);
            // The id is narrowed to int because SparseArray keys are ints. A channel with no data
            // set gives null.
            EPGEntry[] epgEntries = mEPGData.get((int) c.getChannelId());
            // Shows the empty-data view when the selected channel has no entries, whether the
            // array is null or empty.
            showHidingView = epgEntries == null || epgEntries.length == 0;
            EPGListAdapter adapter = ((EPGListAdapter) mEPGs.getAdapter());
            adapter.setData(epgEntries);
            mEPGs.setSelection(0);

            if (mSlidingPaneLayout != null) {
                // Closes the pane so the EPG list is revealed.
                mSlidingPaneLayout.closePane();
            }
        }

        mEmptyDataView.setVisibility(showHidingView ? View.VISIBLE : View.GONE);
    }

    /**
     * Bundle keys used by onSaveInstanceState and onViewStateRestored.
     */
    static final String EPG = "EPG";
    static final String CHANNELS = "Channels";
    static final String CHANNEL = "Channel";
    static final String SAVE_TIME = "SaveTime";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArray(EPG, mEPGDataSet);
        outState.putParcelableArray(CHANNELS, mChannelsData);
        int position = mChannels.getCheckedItemPosition();
        outState.putInt(CHANNEL, position);
        // This timestamp drives the 15-minute age check on restore.
        outState.putLong(SAVE_TIME, System.currentTimeMillis());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            long savedTime = savedInstanceState.getLong(SAVE_TIME);
            // 15 * 60 * 1000 is 900000 ms. State saved at time t and restored at t + 10 min is
            // used. At t + 20 min it is ignored, and onResume refetches.
            if (15 * 60 * 1000 + savedTime > System.currentTimeMillis()) { //neplati viac ako 15min
                Parcelable[] data = savedInstanceState.getParcelableArray(EPG);
                if (data != null) {
                    // Copied element by element because the returned Parcelable[] cannot be cast
                    // to EPGDataSet[].
                    mEPGDataSet = new EPGDataSet[data.length];
                    System.arraycopy(data, 0, mEPGDataSet, 0, mEPGDataSet.length);

                    data = savedInstanceState.getParcelableArray(CHANNELS);
                    if (data != null) {
                        mChannelsData = new Channel[data.length];
                        System.arraycopy(data, 0, mChannelsData, 0, mChannelsData.length);

                        FragmentActivity activity = getActivity();
                        ChannelListAdapter channelListAdapter = new ChannelListAdapter(activity, mChannelsData);
                        mChannels.setAdapter(channelListAdapter);
                        PCTVPreferences pref = getPreferences();
                        mEPGs.setAdapter(new EPGListAdapter(activity, pref.useEPGAccentFix(), false));

                        onEPGDataSetLoaded(mEPGDataSet);

                        int selectedIndex = savedInstanceState.getInt(CHANNEL);
                        mChannels.setItemChecked(selectedIndex, true);
                        mChannels.setSelection(selectedIndex);
                        // With a saved position of -1 nothing is selected, and the empty-data view
                        // is hidden.
                        onUpdateEPGList(selectedIndex);
                    } else {
                        //epg tam je ale kanaly uz nie -> epg sa zahodi
                        mEPGDataSet = null;
                    }
                }
            }
        }
    }
}
