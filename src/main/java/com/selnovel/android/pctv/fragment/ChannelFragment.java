/*
 * Abstract base for channel-list screens. On every start it registers with the bus and loads
 * channels, either all of them or the list whose id is stored in preferences, and passes the
 * result to onChannelsLoaded, which subclasses can extend. If the stored list is missing (HTTP
 * 404), it falls back to all channels and clears the stored id. The layout must contain
 * R.id.no_data and R.id.channel_list.
 */
package com.selnovel.android.pctv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selnovel.android.pctv.BusProvider;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.activity.BaseActivity;
import com.selnovel.android.pctv.model.AbsChannel;
import com.selnovel.android.pctv.model.Channel;
import com.selnovel.android.pctv.model.ChannelList;
import com.selnovel.android.pctv.net.RequestFinishedCallback;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.request.ChannelListRequest;
import com.selnovel.android.pctv.net.request.ChannelsRequest;
import com.selnovel.android.pctv.util.Http;

public abstract class ChannelFragment extends BaseFragment {

    /**
     * The list's empty view. Its text is set to R.string.no_data only after a load finishes.
     */
    private TextView mNoData;
    /**
     * The last loaded channels. This is null before the first load and also after a load that
     * yields no channels.
     */
    private AbsChannel[] mTVs;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        mNoData = (TextView) view.findViewById(R.id.no_data);
        ((ListView)view.findViewById(R.id.channel_list)).setEmptyView(mNoData);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Channels are reloaded on every start, not only on the first one. Registration is paired
        // with the unregister call in onStop.
        BusProvider.register(this);
        onReloadChannels();
    }

    @Override
    public void onStop() {
        // Unregisters before the superclass stops, so no bus events reach a stopped fragment.
        BusProvider.unregister(this);
        super.onStop();
    }

    protected void onReloadChannels() {
        onReloadTVChannels();
    }

    /**
     * The array may be null, for example when a list response carries no data. It is stored as-is,
     * so getTVChannels can return null.
     */
    protected void onChannelsLoaded(@org.jetbrains.annotations.Nullable Channel[] channels) {
        mTVs = channels;
        mNoData.setText(R.string.no_data);
    }

    protected void onReloadTVChannels() {
        int listId = getPreferences().getChannelListId();
        onReloadTVChannels(listId);
    }

    protected void onReloadTVChannels(int pTvListId) {
        // An id of 0 means all channels, with no named list.
        if(pTvListId == 0){
            startRequest(new ChannelsRequest(shouldShowProgressBar()), new RequestFinishedCallback<Channel[]>() {
                @Override
                public void onRequestFinished(Response<Channel[]> response) {
                    if(checkResponse(response)) {
                        onChannelsLoaded(response.getData());
                    }
                }
            });
        } else{
            startRequest(new ChannelListRequest(pTvListId, shouldShowProgressBar()), new RequestFinishedCallback<ChannelList>() {
                @Override
                public void onRequestFinished(Response<ChannelList> response) {
                    if (checkResponse(response)) {
                        ChannelList list = response.getData();
                        onChannelsLoaded(list != null ? list.getChannels() : null);
                    } else {
                        // On 404 while attached, loads all channels and resets the stored id to 0,
                        // so later loads skip the missing list.
                        if (response.getStatusCode() == Http.PAGE_NOT_FOUND && getBaseActivity() != null) { //kdyz neexistuje pouzivana channelList tak se pouzije fallback na vsechny tv kanaly
                            // The nested call receives 0 directly, so it does not depend on the
                            // preference write that follows it.
                            onReloadTVChannels(0);
                            getPreferences().setChannelListId(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true only when attached and the response has no error. A 500, for example, shows a
     * toast and returns false. A 404 returns false without a toast, because the caller handles it
     * by falling back to all channels.
     */
    private boolean checkResponse(Response<?> response) {
        boolean result = false;
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            if (response.hasError()) {
                if (response.getStatusCode() != Http.PAGE_NOT_FOUND) {
                    showToast(response.getErrorMessage());
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Subclasses override this to load without the progress bar.
     */
    protected boolean shouldShowProgressBar() {
        return true;
    }

    protected void setNoDataText(int resId){
        mNoData.setText(resId);
    }

    protected AbsChannel[] getTVChannels(){
        return mTVs;
    }

}
