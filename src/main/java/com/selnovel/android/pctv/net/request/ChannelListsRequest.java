/*
 * Fetches all channel lists as a ChannelList array, with no request data and the base class's
 * progress bar behaviour.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.ChannelList;
import com.selnovel.android.pctv.net.Request;

public class ChannelListsRequest extends Request<Void, ChannelList[]> {

    public ChannelListsRequest() {
        super(null);
    }

    @Override
    public String getURL() {
        return "/TVC/user/data/tv/channellists";
    }

    @Override
    public Class<ChannelList[]> getResultType() {
        return ChannelList[].class;
    }
}
