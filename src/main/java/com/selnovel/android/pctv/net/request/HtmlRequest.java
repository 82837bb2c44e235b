/*
 * Fetches an arbitrary path from a given server and returns the body as a String. getURL returns
 * the path exactly as passed in.
 */
package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.net.Request;

public class HtmlRequest extends Request<Void, String> {

    private String mUrlPath;

    public HtmlRequest(String server, String urlPath) {
        super(null);
        overrideServerURL(server);
        mUrlPath = urlPath;
    }

    @Override
    public String getURL() {
        return mUrlPath;
    }

    @Override
    public Class<String> getResultType() {
        return String.class;
    }
}
