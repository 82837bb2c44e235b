/*
 * Holds a TV channel as read from server JSON by Gson, with its id under "Id" and its name under
 * "DisplayName", and passes it between components as a Parcelable. The display name is both the
 * shown name and the name it is compared by.
 */
package com.selnovel.android.pctv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A TV channel; its id and display name serve as the channel id and name.
 */
public class Channel extends AbsChannel implements Parcelable
{
	@SerializedName("Id") private long mId;
	@SerializedName("DisplayName") private String mDisplayName;

	public Channel() { }

	@Override
	public long getChannelId()
	{
		return mId;
	}

	@Override
	public String getChannelName()
	{
		return mDisplayName;
	}

	@Override
	protected String getComparableName()
	{
		return mDisplayName;
	}

	@Types
	@Override
	public int getType()
	{
		return AbsChannel.TYPE_TV_CHANNEL;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The private constructor reads the fields in this same order, id then name; changing one
		// order without the other breaks the parcel.
		dest.writeLong(this.mId);
		dest.writeString(this.mDisplayName);
	}

	private Channel(Parcel in)
	{
		this.mId = in.readLong();
		this.mDisplayName = in.readString();
	}

	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>()
	{
		public Channel createFromParcel(Parcel source)
		{
			return new Channel(source);
		}

		public Channel[] newArray(int size)
		{
			return new Channel[size];
		}
	};
}
