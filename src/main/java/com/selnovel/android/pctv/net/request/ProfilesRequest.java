/*
 * Fetches the profiles of one type, inserted into the path as given: "m2ts" gives
 * /TVC/user/data/profiles/m2ts. The result is decoded as a Profile array; LoadProfilesExecutor
 * sends one per matching config entry.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.Profile;
import com.selnovel.android.pctv.net.Request;

public class ProfilesRequest extends Request<Void, Profile[]> {
    private String mProfileType;

    public ProfilesRequest(String profileType) {
        super(null);
        mProfileType = profileType;
    }

    @Override
    public String getURL() {
        return String.format("/TVC/user/data/profiles/%s", mProfileType);
    }

    @Override
    public Class<Profile[]> getResultType() {
        return Profile[].class;
    }
}
