/*
 * Switches the preview to a channel, an AV input or a gallery file. The background step sends a
 * prepare request built from Options and, if that succeeds, a switch-delay request. On the UI
 * thread the callback receives the executor and either a play URL from buildURL, when both
 * requests succeed, or null. Both responses are kept, so the callback can use the getters to see
 * which step failed.
 */
package com.selnovel.android.pctv.net.executor;

import android.net.Uri;
import android.os.AsyncTask;

import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.ServerConnector;
import com.selnovel.android.pctv.net.request.PreviewRequest;

import org.jetbrains.annotations.NotNull;

public class SwitchChannelExecutor extends AsyncTask<Void, Void, Boolean> {
    private final ServerConnector mConnector;

    private final Options mOptions;

    private final OnSwitchChannelExecutorFinished mCallback;

    /**
     * Null until doInBackground has sent the prepare request.
     */
    private Response<Void> mPrepareResponse;

    /**
     * Stays null when the prepare response has an error, because the second request is then never
     * sent.
     */
    private Response<Void> mSwitchDelayResponse;

    public SwitchChannelExecutor(ServerConnector connector, Options options,
            OnSwitchChannelExecutorFinished callback) {
        // Checked up front because onFinished calls the callback without a check; the connector
        // and options are not checked.
        if (callback == null) {
            throw new IllegalArgumentException("Callback is null!");
        }
        mConnector = connector;
        mOptions = options;
        mCallback = callback;
    }

    public void start() {
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        mPrepareResponse = mConnector.sendRequest(PreviewRequest.prepare(mOptions.data, mOptions.mode, mOptions.profile,
                mOptions.isExtVideoInput, mOptions.fileName, mOptions.langCode));
        if (mPrepareResponse.hasError()) {
            return false;
        } else {
            mSwitchDelayResponse = mConnector.sendRequest(PreviewRequest.switchDelay());
            return !mSwitchDelayResponse.hasError();
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        // A null result is treated as failure.
        onFinished(result == null ? false : result.booleanValue());
    }

    /**
     * Public, so a caller can report an outcome directly; false gives a null URL without any
     * network call.
     */
    public void onFinished(boolean isOk) {
        mCallback.onFinished(this, isOk ? buildURL(mOptions) : null);
    }

    /**
     * Builds the same query as PreviewRequest.prepare, minus the state parameter. Only the file
     * name is URL-encoded; mode, profile and langCode go in as they are.
     */
    public static String buildURL(@NotNull Options opts) {
        String url;
        if (opts.fileName == null) {
            // With CODE 681, data 5, mode "m", profile "p", no external input and lang "en", this
            // gives
            // "/TVC/Preview?stid=_pctv_681&nix=681&channel=5&mode=m&profile=p&lang=en&resume=0".
            url = String.format("/TVC/Preview?stid=_pctv_%1$s&nix=%1$s&%5$s=%2$s&mode=%3$s&profile=%4$s" +
                    "&lang=%6$s&resume=0",
                    PreviewRequest.CODE, opts.data, opts.mode, opts.profile, (opts.isExtVideoInput ? "avinput" : "channel"),
                    opts.langCode);
        }else{
            // With a file name, data goes under "galleryid" and the encoded file under "file": data
            // 12 and file "a b.ts" give "galleryid=12&file=a%20b.ts". isExtVideoInput is ignored here.
            url = String.format("/TVC/Preview?stid=_pctv_%1$s&nix=%1$s&%5$s=%2$s&%6$s=%7$s&mode=%3$s&profile=%4$s" +
                            "&lang=%8$s&resume=0",
                    PreviewRequest.CODE,
                    opts.data,
                    opts.mode,
                    opts.profile,
                    "galleryid",
                    "file",
                    Uri.encode(opts.fileName),
                    opts.langCode);
        }
        return url;
    }

    public Response<Void> getPrepareResponse() {
        return mPrepareResponse;
    }

    public Response<Void> getSwitchDelayResponse() {
        return mSwitchDelayResponse;
    }

    public interface OnSwitchChannelExecutorFinished {

        void onFinished(SwitchChannelExecutor executor, String playURL);
    }

    /**
     * Immutable set of switch parameters; mode and profile are required, the other references may
     * be null.
     */
    public static class Options {

        /**
         * Read as a channel id, an AV input id or a gallery id, depending on fileName and
         * isExtVideoInput.
         */
        public final long data;

        public final String mode;

        public final String profile;

        public final boolean isExtVideoInput;

        /**
         * When set, it selects gallery file playback and takes precedence over isExtVideoInput.
         */
        public final String fileName;

        public final String langCode;

        public Options(long data, String mode, String profile, boolean isExtVideoInput, String fileName, String langCode) {
            this.data = data;
            this.mode = mode;
            this.profile = profile;
            this.isExtVideoInput = isExtVideoInput;
            this.fileName = fileName;
            this.langCode  = langCode;
            // Throwing here aborts construction, so no Options object with a null mode or profile
            // can be obtained. A null langCode is formatted as "null" in the URLs.
            if (mode == null || profile == null) {
                throw new IllegalArgumentException("Params can't be null!");
            }
        }

    }
}
