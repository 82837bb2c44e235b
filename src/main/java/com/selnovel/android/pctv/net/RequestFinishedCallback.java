/*
 * Receives a finished request's Response, which carries either its data or an error.
 */
package com.selnovel.android.pctv.net;

public interface RequestFinishedCallback<T> {

    void onRequestFinished(Response<T> response);
}
