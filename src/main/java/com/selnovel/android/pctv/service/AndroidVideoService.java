/*
 * Plays a stream URL through a single MediaPlayer that is created and wired to listeners when the
 * service is created. Starting a stream resets the player, sets the URL with a Cookie header and
 * prepares it asynchronously. Once prepared, pause, seek and size values are read from metadata,
 * playback starts, and the base class is notified with the current details. Event bus
 * subscriptions forward channel and popup layout events and cycle the selected audio track; on
 * destroy the player is stopped, released and cleared.
 */
package com.selnovel.android.pctv.service;

import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;

import com.selnovel.android.pctv.event.ChangeAudioEvent;
import com.selnovel.android.pctv.event.ChannelEvent;
import com.selnovel.android.pctv.event.UpdatePopupViewLayoutParamsEvent;
import com.selnovel.android.pctv.reflect.MediaPlayerReflector;
import com.selnovel.android.pctv.reflect.MetaDataReflector;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AndroidVideoService extends VideoService {

    private MediaPlayer mPlayer;
    /**
     * Index into the audio-only track list, not the full track list; reset to 0 for each new
     * stream.
     */
    private int mSelectedAudioTrack = 0;
    private boolean mCanPause, mCanSeek;
    private int mVideoHeight, mVideoWidth;

    @Override
    public void onCreate() {
        super.onCreate();
        initPlayer();
        bind();
    }

    /**
     * Must run before bind(), which attaches listeners to the player created here.
     */
    void initPlayer() {
        mPlayer = onCreateMediaPlayer();
    }

    void bind() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPlayerPrepared(mp);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onMediaPlayerError(mp, what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // an OnCompletionListener.
                return true;
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                onMediaPlayerInfo(mp, what, extra);
                return false;
            }
        });
    }

    /**
     * The metadata keys differ below and from Honeycomb, so they are chosen by API level. Width
     * and height fall back to the player's own getters when metadata is missing or lacks the key.
     * When no metadata is returned at all, mCanPause and mCanSeek keep their previous values.
     */
    void initMediaPlayerStateValues(@NotNull MediaPlayer player) {
        int METADATA_CAN_PAUSE;
        int METADATA_CAN_SEEK;
        int METADATA_WIDTH;
        int METADATA_HEIGHT;
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            METADATA_CAN_PAUSE = 29;
            METADATA_CAN_SEEK = 32;
            METADATA_WIDTH = 26;
            METADATA_HEIGHT = 25;
        } else {// for HC and above
            METADATA_CAN_PAUSE = 1;
            METADATA_CAN_SEEK = 4;
            METADATA_WIDTH = 29;
            METADATA_HEIGHT = 28;
        }

        MetaDataReflector data = new MediaPlayerReflector(player).getMetadata(false, false);
        if (data != null) {
            mCanPause = data.has(METADATA_CAN_PAUSE) && data.getBoolean(METADATA_CAN_PAUSE);
            mCanSeek = data.has(METADATA_CAN_SEEK) && data.getBoolean(METADATA_CAN_SEEK);
            if (data.has(METADATA_WIDTH)) {
                mVideoWidth = data.getInt(METADATA_WIDTH);
            } else {
                mVideoWidth = player.getVideoWidth();
            }
            if (data.has(METADATA_HEIGHT)) {
                mVideoHeight = data.getInt(METADATA_HEIGHT);
            } else {
                mVideoHeight = player.getVideoHeight();
            }
        } else {
            mVideoWidth = player.getVideoWidth();
            mVideoHeight = player.getVideoHeight();
        }
    }

    /**
     * called when the video has been prepared and is ready to be played
     */
    protected void onMediaPlayerPrepared(@NotNull MediaPlayer player) {
        initMediaPlayerStateValues(player);
        player.start();
        // Details are read after start() because getVideoDetails returns null unless the player is
        // already playing.
        notifyStart(getVideoDetails());
    }

    @Override
    protected VideoDetails setDisplayImpl(@Nullable SurfaceHolder surfaceHolder) {
        mPlayer.setDisplay(surfaceHolder);
        return getVideoDetails();
    }

    @Override
    @Nullable
    public VideoDetails getVideoDetails() {
        return getVideoDetails(mPlayer);
    }

    /**
     * Returns null when there is no player or it is not playing. From Jelly Bean, track info and
     * the audio track count are added; a RuntimeException from getTrackInfo is printed and leaves
     * those fields unset, while the rest is still returned.
     */
    VideoDetails getVideoDetails(MediaPlayer player) {
        VideoDetails vd = null;
        if (player != null && player.isPlaying()) {
            vd = new VideoDetails();
            vd.duration = player.getDuration();
            vd.videoHeight = player.getVideoHeight();
            vd.videoWidth = player.getVideoWidth();
            vd.currentPosition = player.getCurrentPosition();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    vd.trackInfo = player.getTrackInfo();
                    vd.audioTracksCount = getAudioTracks(player.getTrackInfo()).size();
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                vd.audioSessionId = player.getAudioSessionId();
            }
        }
        return vd;
    }

    @Override
    protected void onStartPlayStream(@NotNull String url) throws Exception {
        // reset() returns the player to idle so a new data source can be set even while another
        // stream is loaded; playback begins later in onMediaPlayerPrepared.
        mPlayer.reset();
        mPlayer.setDataSource(this, Uri.parse(url), getHeaders());
        mPlayer.prepareAsync();
        mSelectedAudioTrack = 0;
    }

    private HashMap<String, String> getHeaders() {
        HashMap<String, String> map = new HashMap<String, String>();
        String cookies = getCookies();
        // A missing cookie string becomes an empty value, so the Cookie header is always sent.
        map.put("Cookie", cookies != null ? cookies : "");
        return map;
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    protected void stopPlayer() {
        mPlayer.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so a destroy after the player was cleared does nothing; the reference is nulled
        // because a released player cannot be reused.
        if (mPlayer != null) {
            stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Subscribe
    @Override
    public void dispatchChannelChanged(ChannelEvent channelEvent) {
        onChannelChanged(channelEvent);
    }

    @Subscribe
    @Override
    public void dispatchUpdatePopupWindowLayoutParams(UpdatePopupViewLayoutParamsEvent event) {
        onUpdatePopupWindowLayoutParams(event);
    }

    @Subscribe
    @Override
    public void onChangeAudioChannel(ChangeAudioEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mPlayer.isPlaying()) {
                String lang = null;
                TrackInfo[] tia = mPlayer.getTrackInfo();
                List<TrackInfo> fullList = Arrays.asList(tia);
                List<TrackInfo> list = getAudioTracks(tia);
                // Cycles through the audio tracks. With three tracks, selection 0 moves to 1, 1
                // moves to 2, and 2 wraps back to 0. selectTrack takes an index into the full
                // track list, hence the indexOf lookup. The chosen track's language is written
                // into the event, and it is null when nothing was selected.
                if (mSelectedAudioTrack + 1 != list.size()) {
                    for (int i = 0, n = list.size(); i < n; i++) {
                        if (mSelectedAudioTrack == i) {
                            TrackInfo ti = list.get(i + 1);
                            mSelectedAudioTrack = i + 1;
                            mPlayer.selectTrack(fullList.indexOf(ti));
                            lang = ti.getLanguage();
                            break;
                        }
                    }
                } else {
                    TrackInfo ti = list.get(0);
                    mPlayer.selectTrack(fullList.indexOf(ti));
                    mSelectedAudioTrack = 0;
                    lang = ti.getLanguage();
                }
                event.setLanguage(lang);
            }
        }
    }

    /**
     * Keeps only audio tracks, in their original order; a null array gives an empty list.
     */
    private List<TrackInfo> getAudioTracks(TrackInfo[] tia) {
        List<TrackInfo> list = new ArrayList<TrackInfo>();
        if (tia != null) {
            for (TrackInfo ti : tia) {
                if (ti.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    list.add(ti);
                }
            }
        }

        return list;
    }

}
