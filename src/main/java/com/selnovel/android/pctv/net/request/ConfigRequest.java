/*
 * Fetches the server configuration as a Config. A server URL can be given in place of the default,
 * and the progress bar delay can be overridden per instance.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.Config;
import com.selnovel.android.pctv.net.Request;

public class ConfigRequest extends Request<Void, Config> {

    /**
     * -1 means "not set" and falls back to the base class delay, so -1 itself cannot be chosen as
     * an explicit delay.
     */
    private int mPBarDelay = -1;

    public ConfigRequest(String serverUrl) {
        super(null);
        overrideServerURL(serverUrl);
    }

    public ConfigRequest() {
        // Passes a null server URL to overrideServerURL.
        this(null);
    }

    @Override
    public int getProgressBarDelay() {
        return mPBarDelay == -1 ? super.getProgressBarDelay() : mPBarDelay;
    }

    public void setProgressBarDelay(int delay) {
        mPBarDelay = delay;
    }

    @Override
    public String getURL() {
        return "/TVC/user/data/config";
    }

    @Override
    public Class<Config> getResultType() {
        return Config.class;
    }
}
