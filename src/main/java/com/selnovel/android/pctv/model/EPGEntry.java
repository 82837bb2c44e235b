/*
 * Holds one guide entry that Gson reads from JSON through the serialized field names: ids, start
 * and end times, a title and two descriptions. Display forms are computed on first use and cached
 * in extra fields. The title and descriptions pass through StringUtils.fixAccent, and getTimes
 * builds a "start - end" string. All four cached strings are written to the Parcel too, so an
 * entry restored from a Parcel keeps whatever had already been computed. isCorrect tests whether a
 * given instant falls inside the entry.
 */
package com.selnovel.android.pctv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnovel.android.pctv.util.DateHelper;
import com.selnovel.android.pctv.util.StringUtils;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class EPGEntry implements Parcelable {

    @SerializedName("Id")
    private int mId;
    @SerializedName("EndTime")
    private long mEndTime;
    @SerializedName("StartTime")
    private long mStartTime;
    @SerializedName("ProviderId")
    private int mProviderId;
    @SerializedName("EpgChannelId")
    private long mEpgChannelId;
    @SerializedName("Title")
    private String mTitle;
    @SerializedName("ShortDescription")
    private String mShortDescription;
    @SerializedName("LongDescription")
    private String mLongDescription;

    public int getId() {
        return mId;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public int getProviderId() {
        return mProviderId;
    }

    public long getEpgChannelId() {
        return mEpgChannelId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public String getLongDescription() {
        return mLongDescription;
    }

    /**
     * Cache for getTitleFixed, where null means not yet computed; a null result from fixAccent is
     * therefore computed again on each call.
     */
    private String mTitleFixed;

    public String getTitleFixed() {
        if (mTitleFixed == null) {
            mTitleFixed = StringUtils.fixAccent(mTitle);
        }
        return mTitleFixed;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * Cache shared by both getTimes overloads; once set, it is returned as is.
     */
    private String mLocaleTimes;

    public String getTimes() {
        return getTimes(null);
    }

    /**
     * The string is built on the first call only, so the config passed then, or its absence,
     * decides the format for every later call.
     */
    public String getTimes(@Nullable Config config) {
        if (mLocaleTimes == null) {
            String start;
            String end;
            // With a config, both times are shifted back by the same local time difference before
            // DateHelper.getServerTime formats them with the config's offset, so the gap between
            // start and end is kept.
            if (config != null) {
                String utcOffsetExt = config.getUtcOffsetExt();
                long difference = DateHelper.getLocalTimeDifference(utcOffsetExt);
                start = DateHelper.getServerTime(mStartTime - difference, utcOffsetExt);
                end = DateHelper.getServerTime(mEndTime - difference, utcOffsetExt);
            } else {
                // Without a config, the stored values are taken as epoch milliseconds and
                // formatted with DateHelper.TIME.
                start = DateHelper.TIME.format(new Date(mStartTime));
                end = DateHelper.TIME.format(new Date(mEndTime));
            }
            mLocaleTimes = String.format("%s - %s", start, end);
        }
        return mLocaleTimes;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    private String mShortDescriptionFixed;

    public String getShortDescriptionFixed() {
        if (mShortDescriptionFixed == null) {
            mShortDescriptionFixed = StringUtils.fixAccent(getShortDescription());
        }
        return mShortDescriptionFixed;
    }

    private String mLongDescriptionFixed;

    public String getLongDescriptionFixed() {
        if (mLongDescriptionFixed == null) {
            mLongDescriptionFixed = StringUtils.fixAccent(getLongDescription());
        }
        return mLongDescriptionFixed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel values carry no names, so this order must match the reading constructor exactly; the
     * four cached display strings come last and are written even while still null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeLong(this.mEndTime);
        dest.writeLong(this.mStartTime);
        dest.writeInt(this.mProviderId);
        dest.writeLong(this.mEpgChannelId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mShortDescription);
        dest.writeString(this.mLongDescription);
        dest.writeString(this.mLongDescriptionFixed);
        dest.writeString(this.mTitleFixed);
        dest.writeString(this.mLocaleTimes);
        dest.writeString(this.mShortDescriptionFixed);
    }

    public EPGEntry() {}

    /**
     * Reads in the same order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    private EPGEntry(Parcel in) {
        this.mId = in.readInt();
        this.mEndTime = in.readLong();
        this.mStartTime = in.readLong();
        this.mProviderId = in.readInt();
        this.mEpgChannelId = in.readLong();
        this.mTitle = in.readString();
        this.mShortDescription = in.readString();
        this.mLongDescription = in.readString();
        this.mLongDescriptionFixed = in.readString();
        this.mTitleFixed = in.readString();
        this.mLocaleTimes = in.readString();
        this.mShortDescriptionFixed = in.readString();
    }

    public static final Parcelable.Creator<EPGEntry> CREATOR = new Parcelable.Creator<EPGEntry>() {
        @Override
        public EPGEntry createFromParcel(Parcel source) {return new EPGEntry(source);}

        @Override
        public EPGEntry[] newArray(int size) {return new EPGEntry[size];}
    };

    /**
     * Both bounds are inclusive: with start 100 and end 200, now values of 100 and 200 return
     * true, while 99 and 201 return false. now must use the same time base as the stored values.
     */
    public boolean isCorrect(long now) {
        return getStartTime() <= now && now <= getEndTime();
    }
}
