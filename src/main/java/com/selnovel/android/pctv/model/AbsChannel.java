/*
 * Base for the channel kinds, each identified by one of the TYPE constants. Lists of channels sort
 * by the key that each subclass returns from getComparableName. Context data is a free string that
 * callers attach.
 */
package com.selnovel.android.pctv.model;

import android.content.Context;

public abstract class AbsChannel implements Comparable<AbsChannel>
{
	public @interface Types
	{
	}

	public static final int TYPE_TV_CHANNEL = 1;
	public static final int TYPE_EXT_INPUT = 2;
	public static final int TYPE_VIDEO = 3;

	private String mContextData;

	@Types
	public abstract int getType();

	public abstract long getChannelId();

	public abstract String getChannelName();

	protected abstract String getComparableName();

	public CharSequence getDescription(Context context, long timezoneDiff)
	{
		// Callers get null unless a subclass overrides this.
		return null;
	}

	public String getContextData()
	{
		return mContextData;
	}

	public void setContextData(String data)
	{
		mContextData = data;
	}

	public int compareTo(AbsChannel another)
	{
		// Case-sensitive, lexicographic comparison of the subclass keys.
		return getComparableName().compareTo(another.getComparableName());
	}
}
