/*
 * Describes one encoding profile: format, picture size, overall, video and audio bitrates, aspect,
 * audio sample rate, channel count and coder, filled by Gson from JSON or through the setters.
 * getListDescription turns the id and some of these values into styled text for a list row and
 * caches it. The object travels between Android components as a Parcel. The styled text is neither
 * parcelled nor serialized, so it is rebuilt on first use after either.
 */
package com.selnovel.android.pctv.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;

import com.google.gson.annotations.SerializedName;

public class Profile implements Parcelable {

    @SerializedName("Id")
    private String mId;
    @SerializedName("Format")
    private String mFormat;
    @SerializedName("Width")
    private int mWidth;
    @SerializedName("Height")
    private int mHeight;
    @SerializedName("Bitrate")
    private int mBitrate;
    /**
     * Gson matches a dotted name as one literal JSON key such as "Video.Bitrate", not as a nested
     * Video object; the other dotted names below work the same way.
     */
    @SerializedName("Video.Bitrate")
    private int mVideoBitrate;
    @SerializedName("Video.Aspect")
    private String mVideoAspect;
    @SerializedName("Audio.Bitrate")
    private int mAudioBitrate;
    @SerializedName("Audio.Samplerate")
    private int mAudioSamplerate;
    @SerializedName("Audio.Channels")
    private int mAudioChannels;
    @SerializedName("Coder")
    private String mCoder;

    public String getId() {
        return mId;
    }

    public String getFormat() {
        return mFormat;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    public String getVideoAspect() {
        return mVideoAspect;
    }

    public int getAudioBitrate() {
        return mAudioBitrate;
    }

    public int getAudioSamplerate() {
        return mAudioSamplerate;
    }

    public int getAudioChannels() {
        return mAudioChannels;
    }

    public String getCoder() {
        return mCoder;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.mVideoBitrate = videoBitrate;
    }

    public void setVideoAspect(String videoAspect) {
        this.mVideoAspect = videoAspect;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.mAudioBitrate = audioBitrate;
    }

    public void setAudioSamplerate(int audioSamplerate) {
        this.mAudioSamplerate = audioSamplerate;
    }

    public void setAudioChannels(int audioChannels) {
        this.mAudioChannels = audioChannels;
    }

    public void setCoder(String coder) {
        this.mCoder = coder;
    }

    /**
     * transient keeps Gson from reading or writing this cache, and writeToParcel leaves it out as
     * well.
     */
    private transient CharSequence mListDescription;

    /**
     * Built on the first call and reused afterwards, so setters called later don't change the
     * returned text. The id stays unstyled, and the two detail lines follow it. For example, id P1
     * with 1280x720, video 2000, 2 channels and audio 128 gives "P1", then "Video: 1280x720,
     * 2000kbps" and "Audio: 2 ch, 128kbps" on their own lines.
     */
    public CharSequence getListDescription() {
        if (mListDescription == null) {
            SpannableString ssId = new SpannableString(mId);
            String full = "\n" +
                    String.format("Video: %sx%s, %skbps", mWidth, mHeight, mVideoBitrate) +
                    "\n" +
                    String.format("Audio: %s ch, %skbps", mAudioChannels, mAudioBitrate);
            SpannableString ss = new SpannableString(full);
            // The three spans cover the whole detail string, including its leading newline, so it
            // is drawn at three quarters size, in gray and in a condensed sans-serif face.
            ss.setSpan(new RelativeSizeSpan(0.75f), 0, full.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, full.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TypefaceSpan("sans-serif-condensed"), 0, full.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // TextUtils.concat keeps the spans of both parts, so only the detail text carries the
            // styling.
            mListDescription = TextUtils.concat(ssId, ss);
        }
        return mListDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values go out in declaration order, and the private constructor reads them back in that same
     * order; both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mFormat);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        dest.writeInt(this.mBitrate);
        dest.writeInt(this.mVideoBitrate);
        dest.writeString(this.mVideoAspect);
        dest.writeInt(this.mAudioBitrate);
        dest.writeInt(this.mAudioSamplerate);
        dest.writeInt(this.mAudioChannels);
        dest.writeString(this.mCoder);
    }

    public Profile() {}

    private Profile(Parcel in) {
        this.mId = in.readString();
        this.mFormat = in.readString();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mBitrate = in.readInt();
        this.mVideoBitrate = in.readInt();
        this.mVideoAspect = in.readString();
        this.mAudioBitrate = in.readInt();
        this.mAudioSamplerate = in.readInt();
        this.mAudioChannels = in.readInt();
        this.mCoder = in.readString();
    }

    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {return new Profile(source);}

        @Override
        public Profile[] newArray(int size) {return new Profile[size];}
    };
}
