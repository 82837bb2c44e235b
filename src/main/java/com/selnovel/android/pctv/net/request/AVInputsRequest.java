/*
 * Requests the available AV inputs, decoded as an AVInput array; the no-argument constructor shows
 * the progress bar.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.AVInput;
import com.selnovel.android.pctv.net.Request;

public class AVInputsRequest extends Request<Void, AVInput[]> {

    /**
     * Returned by showProgressBar in place of the base class default.
     */
    private final boolean mShowPBar;

    public AVInputsRequest() {
        this(true);
    }

    public AVInputsRequest(boolean showPBar) {
        // No request data is sent with this request.
        super(null);
        mShowPBar = showPBar;
    }

    @Override
    public String getURL() {
        return "/TVC/user/data/tv/avinputs?available=1";
    }

    @Override
    public Class<AVInput[]> getResultType() {
        return AVInput[].class;
    }

    @Override
    public boolean showProgressBar() {
        return mShowPBar;
    }
}
