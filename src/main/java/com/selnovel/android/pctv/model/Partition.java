/*
 * Gson fills one storage partition from JSON: id, volume name, size, available space, maximum
 * write and read values, and state, type and caps strings. Getters expose each value, and no
 * method changes them afterwards.
 */
package com.selnovel.android.pctv.model;

import com.google.gson.annotations.SerializedName;

public class Partition {

    @SerializedName("Id")
    private String mId;
    @SerializedName("VolumeName")
    private String mVolumeName;
    /**
     * These numeric values are ints, so a JSON number outside int range, or one that isn't whole,
     * makes Gson's parsing fail.
     */
    @SerializedName("Size")
    private int mSize;
    @SerializedName("Available")
    private int mAvailable;
    @SerializedName("MaxWrite")
    private int mMaxWrite;
    @SerializedName("MaxRead")
    private int mMaxRead;
    @SerializedName("State")
    private String mState;
    @SerializedName("Type")
    private String mType;
    @SerializedName("Caps")
    private String mCaps;

    public String getId() {return mId;}

    public String getVolumeName() {return mVolumeName;}

    public int getSize() {return mSize;}

    public int getAvailable() {return mAvailable;}

    public int getMaxWrite() {return mMaxWrite;}

    public int getMaxRead() {return mMaxRead;}

    public String getState() {return mState;}

    public String getType() {return mType;}

    public String getCaps() {return mCaps;}
}
