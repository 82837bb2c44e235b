/*
 * Stand-in for LibVLC, which can't be had here (a native player, not rebuilt). It decodes
 * nothing: it keeps the media list and the playing state, and sends the player events to the
 * handlers of EventHandler (260 when playIndex starts an item, 266 when it can't).
 */
package org.videolan.libvlc;

import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibVLC {

    private static LibVLC sInstance;

    private final List<String> mMediaList = new ArrayList<String>();

    private boolean mPlaying;

    public static synchronized LibVLC getInstance() {
        if (sInstance == null) {
            sInstance = new LibVLC();
        }
        return sInstance;
    }

    public static synchronized void release() {
        sInstance = null;
    }

    public void eventVideoPlayerActivityCreated(boolean created) {
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
    }

    public void setMediaList() {
        mMediaList.clear();
    }

    public List<String> getMediaList() {
        return mMediaList;
    }

    public void playIndex(int position) {
        boolean ok = position >= 0 && position < mMediaList.size();
        mPlaying = ok;
        EventHandler.getInstance().callback(ok ? EventHandler.MediaPlayerPlaying : EventHandler.MediaPlayerEncounteredError);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void stop() {
        mPlaying = false;
    }

    public void destroy() {
        mPlaying = false;
        mMediaList.clear();
    }

    public int getAudioTracksCount() {
        return 0;
    }

    public int getAudioTrack() {
        return -1;
    }

    public Map<Integer, String> getAudioTrackDescription() {
        return new HashMap<Integer, String>();
    }

    public int setAudioTrack(int index) {
        return -1;
    }
}
