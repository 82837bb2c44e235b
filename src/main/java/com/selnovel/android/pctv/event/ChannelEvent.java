/*
 * Immutable event naming a channel to act on by id and channel type, with an optional context
 * string and a window kind. The short constructors default the window kind to WIN_UNSPECIFIED. The
 * gallery form reuses the same fields for a gallery id and uid.
 */
package com.selnovel.android.pctv.event;

import android.support.annotation.IntDef;

import com.selnovel.android.pctv.model.AbsChannel;

import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChannelEvent {

    /**
     * Window kinds, checked through the WinType annotation.
     */
    public static final int WIN_UNSPECIFIED = -1;
    public static final int WIN_INTERNAL = 1;
    public static final int WIN_EXTERNAL = 2;

    public static final int WIN_NO_WINDOW = 3;

    /**
     * Source retention only: lint checks these values, but at runtime they are plain ints and
     * nothing rejects others.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({WIN_UNSPECIFIED, WIN_INTERNAL, WIN_EXTERNAL, WIN_NO_WINDOW})
    public @interface WinType {
    }

    private long mChannelId;
    private @AbsChannel.Types int mChannelType;
    private String mContextData;

    private @WinType
    int mWinType;

    /**
     * Leaves the context data null and the window kind unspecified.
     */
    public ChannelEvent(long channelId, @AbsChannel.Types int type) {
        this(channelId, type, null, WIN_UNSPECIFIED);
    }

    public ChannelEvent(long channelId, @AbsChannel.Types int type, @Nullable String dataExtra,
                        @WinType int winType) {
        mChannelId = channelId;
        mChannelType = type;
        mContextData = dataExtra;
        mWinType = winType;
    }

    /**
     * Gallery form: the gallery id goes in the channel id and the uid in the context data, with
     * channel type fixed at TYPE_VIDEO.
     */
    public ChannelEvent(long galleryId, String galleryUid) {
        mChannelId = galleryId;
        mChannelType = AbsChannel.TYPE_VIDEO;
        mContextData = galleryUid;
        mWinType = WIN_UNSPECIFIED;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public @AbsChannel.Types int getChannelType() {
        return mChannelType;
    }

    public String getContextData() {
        return mContextData;
    }

    public @WinType
    int getWinType() {
        return mWinType;
    }
}
