/*
 * Fetches all channels as a Channel array. The no-argument constructor shows the progress bar, and
 * the other constructor lets the caller turn it off.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.Channel;
import com.selnovel.android.pctv.net.Request;

public class ChannelsRequest extends Request<Void, Channel[]> {

    private boolean mShowPBar;

    public ChannelsRequest() {
        this(true);
    }

    public ChannelsRequest(boolean showPBar) {
        super(null);
        mShowPBar = showPBar;
    }

    @Override
    public String getURL() {
        return "/TVC/user/data/tv/channels";
    }

    @Override
    public Class<Channel[]> getResultType() {
        return Channel[].class;
    }

    @Override
    public boolean showProgressBar() {
        return mShowPBar;
    }
}
