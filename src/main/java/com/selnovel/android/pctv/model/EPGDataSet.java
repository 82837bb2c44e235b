/*
 * Holds the programme guide entries for one channel id, filled by Gson or by the setters, and can
 * be parceled to pass between components. writeToParcel writes the id and then the entries, and
 * the private constructor reads them back in that same order.
 */
package com.selnovel.android.pctv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EPGDataSet implements Parcelable
{
	@SerializedName("Id") private int mId;
	@SerializedName("Entries") private EPGEntry[] mEntries;

	public EPGDataSet() { }

	/**
	 * Returns the JSON "Id" field, treated as the id of the channel these entries belong to.
	 */
	public int getChannelId()
	{
		return mId;
	}

	public EPGEntry[] getEntries()
	{
		return mEntries;
	}

	public void setId(int id)
	{
		this.mId = id;
	}

	public void setEntries(EPGEntry[] entries)
	{
		this.mEntries = entries;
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
		dest.writeParcelableArray(this.mEntries, flags);
	}

	private EPGDataSet(Parcel in)
	{
		this.mId = in.readInt();
		Parcelable[] parcelables = in.readParcelableArray(EPGEntry[].class.getClassLoader());
		// A null array read from the parcel becomes an empty one, so entries are not null after a
		// round trip.
		this.mEntries = new EPGEntry[parcelables != null ? parcelables.length : 0];
		if (mEntries.length > 0)
		{
			// Every element read must be an EPGEntry, or arraycopy throws ArrayStoreException.
			System.arraycopy(parcelables, 0, this.mEntries, 0, this.mEntries.length);
		}
	}

	public static final Parcelable.Creator<EPGDataSet> CREATOR = new Parcelable.Creator<EPGDataSet>()
	{
		public EPGDataSet createFromParcel(Parcel source)
		{
			return new EPGDataSet(source);
		}

		public EPGDataSet[] newArray(int size)
		{
			return new EPGDataSet[size];
		}
	};
}
