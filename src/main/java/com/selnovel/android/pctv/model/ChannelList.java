/*
 * Holds a named list of channels filled from Gson data, and can be parceled so it can pass between
 * Android components. writeToParcel and the private constructor must read and write the same
 * order: id, display name, count, then channels. Lists sort by display name.
 */
package com.selnovel.android.pctv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChannelList implements android.os.Parcelable, Comparable<ChannelList>
{
	@SerializedName("Id") private int mId;
	@SerializedName("DisplayName") private String mDisplayName;
	@SerializedName("Count") private int mCount;
	@SerializedName("Channels") private Channel[] mChannels;

	public ChannelList() { }

	public int getId()
	{
		return mId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public int getCount()
	{
		return mCount;
	}

	public Channel[] getChannels()
	{
		return mChannels;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.mId);
		dest.writeString(this.mDisplayName);
		dest.writeInt(this.mCount);
		dest.writeParcelableArray(this.mChannels, flags);
	}

	private ChannelList(Parcel in)
	{
		this.mId = in.readInt();
		this.mDisplayName = in.readString();
		this.mCount = in.readInt();
		Parcelable[] parcelables = in.readParcelableArray(Channel[].class.getClassLoader());
		// A null array read from the parcel becomes an empty one, so after a parcel round trip
		// getChannels is not null, though a Gson-filled list can return null.
		this.mChannels = new Channel[parcelables != null ? parcelables.length : 0];
		if (mChannels.length > 0)
		{
			// Every element read must be a Channel, or arraycopy throws ArrayStoreException.
			System.arraycopy(parcelables, 0, this.mChannels, 0, this.mChannels.length);
		}
	}

	public static final Parcelable.Creator<ChannelList> CREATOR = new Parcelable.Creator<ChannelList>()
	{
		public ChannelList createFromParcel(Parcel source)
		{
			return new ChannelList(source);
		}

		public ChannelList[] newArray(int size)
		{
			return new ChannelList[size];
		}
	};

	@Override
	public int compareTo(ChannelList another)
	{
		// Case-sensitive; throws NullPointerException if this list's display name is null.
		return this.mDisplayName.compareTo(another.mDisplayName);
	}
}
