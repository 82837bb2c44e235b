/*
 * Represents one recorded video in the AbsChannel model. Its id and display name answer the
 * channel id and name queries, and its file path serves as the context data. Fields come from JSON
 * through Gson, and getDescription builds a two-line recording date and size text once and caches
 * it.
 */
package com.selnovel.android.pctv.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.util.DateHelper;
import com.selnovel.android.pctv.util.StringUtils;

import java.util.Date;

public class Video extends AbsChannel {

    @SerializedName("Id")
    private long mId;
    @SerializedName("DisplayName")
    private String mName;
    @SerializedName("File")
    private String mFile;
    @SerializedName("RecDate")
    private long mRecordDate;
    @SerializedName("Size")
    private long mSize;
    @SerializedName("Duration")
    private long mDuration;
    @SerializedName("Resume")
    private long mResume;

    public long getId() {return mId;}

    public String getName() {return mName;}

    public String getFile() {return mFile;}

    public void setFile(String file) {
        this.mFile = file;
    }

    public long getRecordDate() {return mRecordDate;}

    public long getSize() {return mSize;}

    public long getDuration() {return mDuration;}

    public long getResume() {return mResume;}

    @Override
    public long getChannelId() {return mId;}

    @Override
    public String getChannelName() {return mName;}

    @Override
    protected String getComparableName() {
        return mName;
    }

    @Override
    public int getType() {return TYPE_VIDEO;}

    @Override
    public String getContextData() {
        return getFile();
    }

    @Override
    public void setContextData(String contextData) {
        setFile(contextData);
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Cache for getDescription; setDescription can replace it, and setting it to null makes the
     * next call rebuild it.
     */
    private CharSequence mDescription;

    @Override
    public CharSequence getDescription(Context context, long tzDifference) {
        if (mDescription == null) {
            CharSequence recDate = context.getString(R.string.recording_date_x, DateHelper.DATE_TIME_SHORT_CONVERT.format(new Date(mRecordDate - tzDifference)));
            CharSequence size = context.getString(R.string.size_x, StringUtils.getReadableSize(mSize * 1000L));
            mDescription = recDate + " \n" + size;
        }
        return mDescription;
    }

    public void setDescription(CharSequence description) {
        this.mDescription = description;
    }
}
