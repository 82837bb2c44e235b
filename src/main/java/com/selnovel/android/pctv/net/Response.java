package com.selnovel.android.pctv.net;

import java.util.Map;

/**
 * What a {@link Request} got back: its data, or an error with the HTTP status (0 when the server
 * could not be reached).
 */
public class Response<T> {

    private final Request<?, T> mRequest;

    private final T mData;

    private final int mStatusCode;

    private final String mErrorMessage;

    private final Map<String, String> mHeaders;

    Response(Request<?, T> request, T data, int statusCode, String errorMessage, Map<String, String> headers) {
        mRequest = request;
        mData = data;
        mStatusCode = statusCode;
        mErrorMessage = errorMessage;
        mHeaders = headers;
    }

    public T getData() {
        return mData;
    }

    public boolean hasError() {
        return mErrorMessage != null;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public Request<?, T> getRequest() {
        return mRequest;
    }

    public String getResponseHeader(String name) {
        return mHeaders.get(name.toLowerCase());
    }
}
