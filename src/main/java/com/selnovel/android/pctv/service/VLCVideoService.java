/*
 * Plays a single stream URL through a LibVLC instance behind the VideoService contract. onCreate
 * obtains the player and registers mEventHandler with the shared EventHandler. Playing and error
 * events travel from there to the main looper, where onPlayerEvent turns them into start or error
 * bus posts. The player's layout callback stores the visible size in two volatile fields, which
 * getVideoDetails reads back, and also posts the surface size to the bus. onChangeAudioChannel
 * steps through audio tracks in a cycle, and onDestroy lets the base class stop playback before
 * the player is destroyed and released.
 */
package com.selnovel.android.pctv.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.selnovel.android.pctv.BusProvider;
import com.selnovel.android.pctv.event.ChangeAudioEvent;
import com.selnovel.android.pctv.event.ChannelEvent;
import com.selnovel.android.pctv.event.SetSurfaceHolderSizeEvent;
import com.selnovel.android.pctv.event.UpdatePopupViewLayoutParamsEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.util.VLCInstance;

public class VLCVideoService extends VideoService {

    private LibVLC mPlayer;

    /**
     * Visible width from the last setSurfaceLayout call, and 0 until the first one. It is volatile
     * so that write is seen by whichever thread later builds VideoDetails.
     */
    private volatile int mVideoWidth;

    private volatile int mVideoHeight;

    /**
     * Callback passed to attachSurface. setSurfaceLayout keeps the visible size and re-posts the
     * full width and height on the main looper. configureSurface returns -1, and the hardware
     * acceleration error method has an empty body.
     */
    private IVideoPlayer mIVideoPlayer = new IVideoPlayer() {
        public void setSurfaceLayout(final int width, final int height, int visible_width, int visible_height, int sar_num, int sar_den) {
            mVideoWidth = visible_width;
            mVideoHeight = visible_height;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.post(new SetSurfaceHolderSizeEvent(width, height));
                }
            });
        }

        public int configureSurface(Surface surface, int width, int height, int hal) {
            return -1;
        }

        public void eventHardwareAccelerationError() {
        }
    };

    /**
     * Bound to the main looper, so everything posted through it runs on the main thread whichever
     * thread posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Forwards only the playing and error events, re-posted onto the main looper so onPlayerEvent
     * and bus posts run there.
     */
    private Handler mEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The event id travels in the message Bundle under the key "event".
            int event = msg.getData().getInt("event");
            if (EventHandler.MediaPlayerPlaying == event || EventHandler.MediaPlayerEncounteredError == event) {
                final int ev = event;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlayerEvent(ev);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A LibVlcException is rethrown as IllegalStateException, so creation fails instead of
        // leaving mPlayer null.
        try {
            mPlayer = initPlayer();
        } catch (LibVlcException ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex);
        }
        mPlayer.eventVideoPlayerActivityCreated(true);
        bind();
    }

    private void bind() {
        EventHandler.getInstance().addHandler(mEventHandler);
    }

    LibVLC initPlayer() throws LibVlcException {
        return VLCInstance.getLibVlcInstance(getApplicationContext());
    }

    @Override
    @Nullable
    public VideoDetails getVideoDetails() {
        return getVideoDetails(mPlayer);
    }

    @Override
    protected VideoDetails setDisplayImpl(@Nullable SurfaceHolder surfaceHolder) {
        if (surfaceHolder != null) {
            mPlayer.attachSurface(surfaceHolder.getSurface(), mIVideoPlayer);
        }
        return getVideoDetails();
    }

    @Subscribe
    @Override public void dispatchChannelChanged(ChannelEvent channelEvent)
    {
        onChannelChanged(channelEvent);
    }

    @Subscribe
    @Override
    public void dispatchUpdatePopupWindowLayoutParams(UpdatePopupViewLayoutParamsEvent event) {
        onUpdatePopupWindowLayoutParams(event);
    }

    @Override
    protected void onStartPlayStream(@NotNull String url) throws Exception {
        // After the clear and a single add the list holds one entry, so the index is 1 - 1 = 0 and
        // each call replaces whatever was queued before.
        mPlayer.setMediaList();
        mPlayer.getMediaList().clear();
        mPlayer.getMediaList().add(url);
        int savedIndexPosition = mPlayer.getMediaList().size() - 1;
        mPlayer.playIndex(savedIndexPosition);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    protected void stopPlayer() {
        mPlayer.stop();
    }

    /*VideoDetails*/
    VideoDetails getVideoDetails(LibVLC player) {
        VideoDetails vd = null;
        // Returns null when the player is null or not playing. A null track description map counts
        // as 0 audio tracks. Width and height are the last values stored by setSurfaceLayout.
        if (player != null && player.isPlaying()) {
            vd = new VideoDetails();
            vd.videoHeight = mVideoHeight;
            vd.videoWidth = mVideoWidth;
            Map<Integer, String> audioTrackDescription = player.getAudioTrackDescription();
            vd.audioTracksCount = audioTrackDescription == null ? 0 : audioTrackDescription.size();

        }
        return vd;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs stopAndRelease, which calls isPlaying on mPlayer, so the player is
        // destroyed only afterwards. Nulling it makes later getVideoDetails calls return null.
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.destroy();
            LibVLC.release();
            mPlayer = null;
        }
        // Removing the handler and its pending messages keeps the shared EventHandler from
        // delivering into this destroyed service.
        EventHandler.getInstance().removeHandler(mEventHandler);
        mEventHandler.removeCallbacksAndMessages(null);
        mEventHandler = null;
    }


    /**
     * MediaPlayerPlaying posts a start notification with current details.
     * MediaPlayerEncounteredError posts an error with codes 0, 0.
     */
    public void onPlayerEvent(int event) {
        if (EventHandler.MediaPlayerPlaying == event) {
            notifyStart(getVideoDetails());
        } else if (EventHandler.MediaPlayerEncounteredError == event) {
            notifyError(0, 0);
        }
    }

    @Subscribe
    @Override
    public void onChangeAudioChannel(ChangeAudioEvent event) {
        boolean playing = mPlayer.isPlaying();
        if (playing && mPlayer.getAudioTracksCount() > 0) {
            int audioTrack = mPlayer.getAudioTrack();
            Map<Integer, String> audioTrackDescription = mPlayer.getAudioTrackDescription();
            List<Integer> values = new ArrayList<>(audioTrackDescription.keySet());

            int newSet = -1;
            // Moves to the next key in the description map's key order and wraps from the last key
            // to the first. With keys 1, 2, 3, track 3 becomes 1 and track 1 becomes 2. If the
            // current track is not among the keys, newSet stays -1, no track is set and the
            // event's language is left unchanged.
            if (audioTrack == values.get(values.size() - 1)) {
                newSet = values.get(0);
                mPlayer.setAudioTrack(newSet);
            } else {
                for (int i = 0, n = values.size(); i < n; i++) {
                    int track = values.get(i);
                    if (track == audioTrack) {
                        newSet = values.get(i + 1);
                        mPlayer.setAudioTrack(newSet);
                        break;
                    }
                }
            }
            if (newSet != -1) {
                event.setLanguage(audioTrackDescription.get(newSet));
            }
        }
    }


}
