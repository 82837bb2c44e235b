/*
 * Fetches the network configuration for LAN or WLAN. The enum constant's name forms the last path
 * segment: WLAN gives /TVC/user/data/dhcp/WLAN.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.NetConfig;
import com.selnovel.android.pctv.net.Request;

public class NetConfigRequest extends Request<Void, NetConfig> {

    public enum Type{
        LAN,
        WLAN
    }

    private String mType;

    public NetConfigRequest(Type type) {
        super(null);
        // A null type throws NullPointerException here, since name() is called on it.
        mType = type.name();
    }

    @Override
    public String getURL() {
        return "/TVC/user/data/dhcp/" + mType;
    }

    @Override
    public Class<NetConfig> getResultType() {
        return NetConfig.class;
    }
}
