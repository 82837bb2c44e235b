package com.selnovel.android.pctv.net;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * One call to the server: D is the data it carries, T the type its JSON answer is read into.
 */
public abstract class Request<D, T> {

    private D mData;

    private String mOverriddenServerURL;

    public Request(D data) {
        mData = data;
    }

    public D getData() {
        return mData;
    }

    /** Path and query, appended to the server URL. */
    public abstract String getURL();

    public abstract Class<T> getResultType();

    public boolean showProgressBar() {
        return true;
    }

    public int getProgressBarDelay() {
        return 500;
    }

    /** Null keeps the stored server URL. */
    public void overrideServerURL(String serverURL) {
        mOverriddenServerURL = serverURL;
    }

    public String getOverriddenServerURL() {
        return mOverriddenServerURL;
    }

    public String getContentType() {
        return null;
    }

    public HttpUriRequest buildRequest(String fullUrl) {
        return new HttpGet(fullUrl);
    }

    public void onInterceptRequestPreExecution(Context context) {
    }

    public void onInterceptRequestPostExecution(Context context, Response<T> response) {
    }
}
