/*
 * Builds preview control requests for the session identified by CODE. prepare starts playback of a
 * channel, an AV input or a gallery file, while switchDelay and stop send only a state. The
 * private constructor means instances come only from these factories, and each is tagged with a
 * state constant that callers can read. For stop, that constant also hides the progress bar.
 */
package com.selnovel.android.pctv.net.request;

import android.net.Uri;

import com.selnovel.android.pctv.net.Request;

public class PreviewRequest extends Request<Void, Void> {

    /**
     * These strings are sent as the state query value; the int constants below are what getState
     * returns locally.
     */
    private static final String _STATE_PREPARE = "prepare";

    private static final String _STATE_STOP = "stop";

    private static final String _STATE_CHANNEL_CHANGE = "uichannelswitchdelay";

    public static final int STATE_STOP = -1;

    public static final int STATE_PREPARE = 1;

    public static final int STATE_CHANNEL_CHANGE = 2;

    /**
     * Public, static and not final, so a change affects every later URL here and in
     * SwitchChannelExecutor.buildURL.
     */
    public static int CODE = 681;

    private String mUrl;

    private int mState;

    private PreviewRequest(String url, int state) {
        super(null);
        mUrl = url;
        mState = state;
    }

    @Override
    public String getURL() {
        return mUrl;
    }

    @Override
    public Class<Void> getResultType() {
        return Void.class;
    }

    public int getState() {
        return mState;
    }

    @Override
    public boolean showProgressBar() {
        // A stop request never shows the progress bar; every other state defers to the base class.
        return mState != STATE_STOP && super.showProgressBar();
    }

    /**
     * With CODE 681, channel 7, no file or external input, mode "m", profile "p" and lang "en",
     * this gives
     * "/TVC/Preview?stid=_pctv_681&nix=681&channel=7&mode=m&profile=p&lang=en&resume=0&state=prepare".
     */
    public static PreviewRequest prepare(long channel, String mode, String profile, boolean isExtVideoInput, String fileName, String langCode) {
        // Argument order differs from placeholder order. %6$s picks "galleryid", "avinput" or
        // "channel" as the name for the id in %2$s (a gallery id carries its encoded file), and
        // %5$s is the state.
        String url = String.format(
                "/TVC/" +
                        "Preview?stid=_pctv_%1$s&nix=%1$s&%6$s=%2$s&mode=%3$s&profile=%4$s" +
                        "&lang=%7$s&resume=0&state=%5$s", PreviewRequest.CODE, fileName == null ? String.valueOf(channel) : channel + "&file=" + Uri.encode(fileName), mode, profile,
                _STATE_PREPARE, (fileName != null ? "galleryid" : isExtVideoInput ? "avinput" : "channel"), langCode);
        return new PreviewRequest(url, STATE_PREPARE);
    }


    public static PreviewRequest switchDelay() {
        // With CODE 681 this gives
        // "/TVC/Preview?stid=_pctv_681&nix=681&state=uichannelswitchdelay".
        String url = String.format(
                "/TVC/" + "Preview?stid=_pctv_%1$s&nix=%1$s&state=%2$s",
                CODE, _STATE_CHANNEL_CHANGE);
        return new PreviewRequest(url, STATE_CHANNEL_CHANGE);
    }

    public static PreviewRequest stop() {
        String url = String.format("/TVC/" +
                "Preview?stid=_pctv_%1$s&nix=%1$s&state=%2$s",
                CODE, _STATE_STOP);
        return new PreviewRequest(url, STATE_STOP);
    }
}
