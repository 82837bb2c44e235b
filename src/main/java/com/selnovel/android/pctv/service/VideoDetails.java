/*
 * Plain holder of playback facts (tracks, sizes, position, duration) that start events carry to
 * listeners.
 */
package com.selnovel.android.pctv.service;

import android.media.MediaPlayer;

public class VideoDetails {
    public int audioTracksCount;
    public int audioSessionId;
    public MediaPlayer.TrackInfo[] trackInfo;

    public int videoWidth;

    public int videoHeight;

    public int currentPosition;

    public int duration;
}
