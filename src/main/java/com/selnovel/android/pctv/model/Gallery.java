/*
 * Gson fills this holder from one JSON object: an array of Video records plus Start, Count and
 * TotalCount numbers, each exposed through a getter only.
 */
package com.selnovel.android.pctv.model;

import com.google.gson.annotations.SerializedName;

public class Gallery {

    @SerializedName("Start")
    private int mStart;
    @SerializedName("Count")
    private int mCount;
    @SerializedName("TotalCount")
    private int mTotalCount;
    @SerializedName("video")
    private Video[] mVideos;

    public int getTotalCount() {return mTotalCount;}

    public int getStart() {return mStart;}

    public Video[] getVideos() {return mVideos;}

    public int getCount() {return mCount;}
}
