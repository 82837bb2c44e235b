/*
 * Sends one request through the server connector on a background thread and hands the typed
 * response to a listener on the UI thread. The request is fixed at construction and passed to
 * execute by start. doInBackground sends the stored field rather than its arguments.
 */
package com.selnovel.android.pctv.net.executor;

import android.os.AsyncTask;

import com.selnovel.android.pctv.net.Request;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.ServerConnector;

import org.jetbrains.annotations.NotNull;

public class SimpleRequestExecutor<T> extends AsyncTask<Request<?, T>, Void, Response<T>> {

    private ServerConnector mServerConnector;

    private Request<?, T> mRequest;

    private OnFinishedListener<T> mFinishListener;

    public SimpleRequestExecutor(@NotNull ServerConnector serverConnector, @NotNull Request<?, T> request,
            @NotNull OnFinishedListener<T> finishedListener) {
        mServerConnector = serverConnector;
        mRequest = request;
        mFinishListener = finishedListener;
    }

    public void start() {
        execute(mRequest);
    }

    @Override
    protected Response<T> doInBackground(Request<?, T>... params) {
        // Runs off the UI thread, so the connector call may block on the network here.
        return mServerConnector.sendRequest(mRequest);
    }

    @Override
    protected void onPostExecute(Response<T> result) {
        // Called with whatever the connector returned, including a response that carries an error;
        // the listener has to check it.
        mFinishListener.onFinished(result);
    }

    public interface OnFinishedListener<T> {

        void onFinished(Response<T> response);
    }
}
