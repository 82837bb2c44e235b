/*
 * Runs one server request off the main thread and tracks it with a delegate. start registers the
 * request, and adds it to the progress-bar set when the request asks for one, then executes. The
 * pre step shows a delayed progress bar. The background step wraps the connector call with the
 * request's pre and post hooks. The post step hands the response to the optional callback before
 * unregistering the request.
 */
package com.selnovel.android.pctv.util;

import android.content.Context;
import android.os.AsyncTask;

import com.selnovel.android.pctv.net.Request;
import com.selnovel.android.pctv.net.RequestFinishedCallback;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.ServerConnector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RequestExecutor<T> extends AsyncTask<Request<?, T>, Void, Response<T>> {

    private RequestExecutorDelegate mDelegate;

    private Request<?, T> mRequest;

    private RequestFinishedCallback<T> mCallback;

    public RequestExecutor(@NotNull RequestExecutorDelegate delegate, @NotNull Request<?, T> request, @Nullable RequestFinishedCallback<T> finishedCallback) {
        mDelegate = delegate;
        mRequest = request;
        mCallback = finishedCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mRequest.showProgressBar()) {
            mDelegate.showProgressBarDelayed(mRequest.getProgressBarDelay());
        }
    }

    /**
     * Use this instead of execute so the delegate learns of the request; as an AsyncTask it can
     * run only once.
     */
    public void start() {
        mDelegate.addRequest(mRequest);
        if (mRequest.showProgressBar()) {
            mDelegate.addRequestWithPBar(mRequest);
        }
        execute(mRequest);
    }

    @Override
    protected Response<T> doInBackground(Request<?, T>... requests) {
        Request<?, T> req = requests[0];
        req.onInterceptRequestPreExecution(mDelegate.getContext());
        Response<T> response = mDelegate.getConnector().sendRequest(req);
        req.onInterceptRequestPostExecution(mDelegate.getContext(), response);
        return response;
    }

    @Override
    protected void onPostExecute(Response<T> response) {
        if (mCallback != null) {
            // The callback runs before removal, so the request still counts as pending while it
            // runs.
            mCallback.onRequestFinished(response);
        }
        mDelegate.removeRequest(mRequest);
        if (mRequest.showProgressBar()) {
            mDelegate.removeRequestWithPBar(mRequest);
        }
    }

    public static interface RequestExecutorDelegate {
        public boolean isStarted();

        public void addRequest(Request<?, ?> request);

        public void removeRequest(Request<?, ?> request);

        public void addRequestWithPBar(Request<?, ?> request);

        public void removeRequestWithPBar(Request<?, ?> request);

        public Context getContext();

        public ServerConnector getConnector();

        public void showProgressBar(boolean show);

        public void showProgressBarDelayed(int delay);
    }
}
