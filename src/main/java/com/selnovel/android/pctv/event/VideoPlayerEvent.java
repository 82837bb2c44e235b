/*
 * Event reporting a player change: a message type, optional string data, optional VideoDetails and
 * a what/extra pair used for both errors and info. The pair stays 0 until setInfoData is called.
 * translateError turns known codes into short text for display or logs.
 */
package com.selnovel.android.pctv.event;

import android.media.MediaPlayer;
import android.support.annotation.IntDef;

import com.selnovel.android.pctv.service.VideoDetails;

import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoPlayerEvent {

    /**
     * A custom "what" code.
     */
    public static final int ERR_WHAT_UNABLE_TO_SWITCH_CHANNEL = -9001;
    /**
     * Marks an absent extra code; the one-argument setInfoData uses it and translateError prints
     * it as "Empty".
     */
    public static final int EXTRA_IGNORE = -1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_UNKNOWN, TYPE_START, TYPE_STOP, TYPE_ERROR, TYPE_INFO})
    private @interface Types {
    }

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_START = 1;
    public static final int TYPE_STOP = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_INFO = 4;

    @Types
    private int mMessageType = TYPE_UNKNOWN;
    private String mEventData;
    private VideoDetails mVideoDetails;
    /**
     * Both codes stay 0 until setInfoData runs, and 0 matches none of the cases in translateError.
     */
    private int mErrorWhat;
    private int mErrorExtra;

    public VideoPlayerEvent(@Types int messageType, @Nullable String eventData) {
        mMessageType = messageType;
        mEventData = eventData;
    }

    public VideoPlayerEvent(@Types int messageType) {
        this(messageType, null);
    }

    public @Types
    int getMessageType() {
        return mMessageType;
    }

    @Nullable
    public String getEventData() {
        return mEventData;
    }

    @Nullable
    public VideoDetails getVideoDetails() {
        return mVideoDetails;
    }

    public void setVideoDetails(VideoDetails details) {
        mVideoDetails = details;
    }

    public void setInfoData(int what) {
        setInfoData(what, EXTRA_IGNORE);
    }

    public void setInfoData(int what, int extra) {
        mErrorWhat = what;
        mErrorExtra = extra;
    }

    public int getErrorWhat() {
        return mErrorWhat;
    }

    public int getErrorExtra() {
        return mErrorExtra;
    }

    public String getErrorTranslated() {
        return translateError(mErrorWhat, mErrorExtra);
    }

    /**
     * Codes not listed stay "UNKNOWN"; for example (MEDIA_ERROR_SERVER_DIED, MEDIA_ERROR_IO)
     * becomes "MEDIA_ERROR_SERVER_DIED" and "IO Error".
     */
    public static String translateError(int what, int extra) {
        String whatStr = "UNKNOWN";
        switch (what) {
            case ERR_WHAT_UNABLE_TO_SWITCH_CHANNEL:
                whatStr = "ERR_WHAT_UNABLE_TO_SWITCH_CHANNEL";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                whatStr = "MEDIA_ERROR_SERVER_DIED";
                break;
        }

        String extraStr = "UNKNOWN";
        switch (extra) {
            case EXTRA_IGNORE:
                extraStr = "Empty";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                extraStr = "Time out";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                extraStr = "Malformed";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                extraStr = "Unsupported";
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                extraStr = "IO Error";
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                extraStr = "NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
                break;
        }

        // The two parts are split by a newline, giving two lines of text.
        return String.format("What:%s\nExtra:%s", whatStr, extraStr);
    }
}
