/*
 * Fetches one channel list by its id, which is appended as the last path segment: id 3 gives
 * /TVC/user/data/tv/channellists/3. The result is decoded as a ChannelList.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.ChannelList;
import com.selnovel.android.pctv.net.Request;

public class ChannelListRequest extends Request<Void, ChannelList> {

    private int mId;

    private boolean mShowPBar;

    public ChannelListRequest(int channelListId, boolean showPbar) {
        super(null);
        mId = channelListId;
        mShowPBar = showPbar;
    }

    @Override
    public String getURL() {
        return "/TVC/user/data/tv/channellists/" + mId;
    }

    @Override
    public Class<ChannelList> getResultType() {
        return ChannelList.class;
    }

    @Override
    public boolean showProgressBar() {
        // The caller chooses per instance whether the progress bar is shown.
        return mShowPBar;
    }
}
