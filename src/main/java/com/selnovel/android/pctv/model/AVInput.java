/*
 * Maps an external AV input from Gson data and presents it as a channel: its id and input name act
 * as the channel id and name. Its sort key is the input name with "zzzzz" in front, so in
 * compareTo it comes after names that start with a digit or a letter. For example, "zzzzzHDMI"
 * sorts after "BBC".
 */
package com.selnovel.android.pctv.model;

import com.google.gson.annotations.SerializedName;

public class AVInput extends AbsChannel
{
	@SerializedName("Id") private int mId;
	@SerializedName("DeviceName") private String mDeviceName;
	@SerializedName("InputName") private String mInputName;
	@SerializedName("AspectRatio") private String mAspectRatio;

	private String mComparableName;

	public int getId()
	{
		return mId;
	}

	public String getDeviceName()
	{
		return mDeviceName;
	}

	public String getInputName()
	{
		return mInputName;
	}

	public String getAspectRatio()
	{
		return mAspectRatio;
	}

	@Override
	public long getChannelId()
	{
		return mId;
	}

	@Override
	public String getChannelName()
	{
		return mInputName;
	}

	@Override protected String getComparableName()
	{
		// Built on first use and then kept; a null input name gives "zzzzznull".
		if (mComparableName == null)
		{
			mComparableName = "zzzzz" + mInputName;
		}
		return mComparableName;
	}

	@Types
	@Override public int getType()
	{
		return AbsChannel.TYPE_EXT_INPUT;
	}

	@Override
	public String toString()
	{
		return mInputName;
	}
}
