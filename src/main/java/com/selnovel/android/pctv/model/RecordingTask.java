/*
 * Holds one recording job as Gson reads it from JSON: a display name, ids for a channel, analog
 * input, IR channel list, guide entry and gallery, the real start and end times with start and end
 * offsets, and the profile, state and result as strings. Only getters exist, so values change
 * solely through deserialization.
 */
package com.selnovel.android.pctv.model;

import com.google.gson.annotations.SerializedName;

public class RecordingTask {

    @SerializedName("Id")
    private int mId;
    @SerializedName("DisplayName")
    private String mDisplayName;
    @SerializedName("ChannelId")
    private int mChannelId;
    @SerializedName("AnalogInputId")
    private int mAnalogInputId;
    @SerializedName("IrChannelListId")
    private int mIrChannelListId;
    @SerializedName("EpgEntryId")
    private int mEpgEntryId;
    @SerializedName("RealStartTime")
    private long mRealStartTime;
    @SerializedName("RealEndTime")
    private long mRealEndTime;
    @SerializedName("StartOffset")
    private long mStartOffset;
    @SerializedName("EndOffset")
    private long mEndOffset;
    /**
     * The profile is kept as a plain string; no Profile object is built from it here.
     */
    @SerializedName("Profile")
    private String mProfile;
    @SerializedName("State")
    private String mState;
    @SerializedName("Result")
    private String mResult;
    @SerializedName("GalleryId")
    private long mGalleryId;

    public int getId() {return mId;}

    public String getDisplayName() {return mDisplayName;}

    public int getChannelId() {return mChannelId;}

    public int getAnalogInputId() {return mAnalogInputId;}

    public int getIrChannelListId() {return mIrChannelListId;}

    public int getEpgEntryId() {return mEpgEntryId;}

    public long getRealStartTime() {return mRealStartTime;}

    public long getRealEndTime() {return mRealEndTime;}

    public long getStartOffset() {return mStartOffset;}

    public long getEndOffset() {return mEndOffset;}

    public String getProfile() {return mProfile;}

    public String getState() {return mState;}

    public String getResult() {return mResult;}

    public long getGalleryId() {return mGalleryId;}
}
