/*
 * Holds the server configuration that Gson maps from JSON, with plain getters for each field. Two
 * time values are derived through DateHelper. getServerTime formats the UTC time with the extended
 * offset string. getServerTimeOffset parses that offset string once and caches the result in
 * mServerTimeOffset, where -1 marks "not computed yet". getLocalTime formats the device clock, not
 * the server's.
 */
package com.selnovel.android.pctv.model;

import com.google.gson.annotations.SerializedName;
import com.selnovel.android.pctv.util.DateHelper;

import java.text.ParseException;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class Config
{
	@SerializedName("Brand") private String mBrand;
	@SerializedName("Caps") private String mCaps;
	@SerializedName("Demo") private int mDemo;
	@SerializedName("Flags") private int mFlags;
	@SerializedName("Language") private String mLanguage;
	@SerializedName("Region") private String mRegion;

	/**
	 * Has no JSON name; -1 means getServerTimeOffset has not parsed the offset yet.
	 */
	private long mServerTimeOffset = -1;
	@SerializedName("UtcOffsetExt") private String mUtcOffsetExt;

	/**
	 * Plain numeric offset; the derived time methods use mUtcOffsetExt instead.
	 */
	@SerializedName("UtcOffset") private int mUtcOffset;
	@SerializedName("UtcTime") private long mUtcTime;
	@SerializedName("Version") private String mVersion;
	@SerializedName("HardwareId") private String mHWId;
	@SerializedName("IsLocal") private boolean mIsLocal;
	@SerializedName("StateFlags") private int mStateFlags;
	@SerializedName("Connection") private String mConnection;
	@SerializedName("ConnectionList") private String mConnectionList;
	@SerializedName("ConnectionIp") private String mConnectionIP;

	@SerializedName("DeviceId") private String mDeviceId;
	@SerializedName("Hostname") private String mHostname;
	@SerializedName("Port") private int mPort;
	@SerializedName("PlayerKey") private String mPlayerKey;
	@SerializedName("ProfileFormats") private String mProfiles;
	@SerializedName("RecTaskProfile") private String mRecTaskProfile;
	@SerializedName("RecTaskStartOffset") private long mRecTaskStartOffset;
	@SerializedName("RecTaskEndOffset") private long mRecTaskEndOffset;
	@SerializedName("StandbyTimeout") private int mStandbyTimeout;
	@SerializedName("SysLogLevel") private int mSysLogLevel;
	@SerializedName("GuestLink") private String mGuestLink;

	public String getBrand()
	{
		return mBrand;
	}

	public String getCaps()
	{
		return mCaps;
	}

	public int getDemo()
	{
		return mDemo;
	}

	public int getFlags()
	{
		return mFlags;
	}

	public String getHWId()
	{
		return mHWId;
	}

	public String getLanguage()
	{
		return mLanguage;
	}

	public String getRegion()
	{
		return mRegion;
	}

	public long getUtcTime()
	{
		return mUtcTime;
	}

	public int getUtcOffset()
	{
		return mUtcOffset;
	}

	public String getUtcOffsetExt()
	{
		return mUtcOffsetExt;
	}

	public String getVersion()
	{
		return mVersion;
	}

	public boolean isLocal()
	{
		return mIsLocal;
	}

	public int getStateFlags()
	{
		return mStateFlags;
	}

	public String getConnection()
	{
		return mConnection;
	}

	public String getConnectionIP()
	{
		return mConnectionIP;
	}

	public String getConnectionList()
	{
		return mConnectionList;
	}

	public String getDeviceId()
	{
		return mDeviceId;
	}

	public String getHostname()
	{
		return mHostname;
	}

	public int getPort()
	{
		return mPort;
	}

	public String getPlayerKey()
	{
		return mPlayerKey;
	}

	public String getProfiles()
	{
		return mProfiles;
	}

	public String getRecTaskProfile()
	{
		return mRecTaskProfile;
	}

	public long getRecTaskStartOffset()
	{
		return mRecTaskStartOffset;
	}

	public long getRecTaskEndOffset()
	{
		return mRecTaskEndOffset;
	}

	public int getStandbyTimeout()
	{
		return mStandbyTimeout;
	}

	public int getSysLogLevel()
	{
		return mSysLogLevel;
	}

	public String getGuestLink()
	{
		return mGuestLink;
	}

	public void setUtcOffsetExt(String utcOffsetExt)
	{
		// Does not reset mServerTimeOffset, so an offset that is already cached stays in use after
		// this call.
		mUtcOffsetExt = utcOffsetExt;
	}

	@Nullable
	public String getServerTime()
	{
		// Null is allowed here, as DateHelper decides.
		return DateHelper.getServerTime(mUtcTime, mUtcOffsetExt);
	}

	public long getServerTimeOffset()
	{
		// Parses on the first call only, and later calls return the cached value.
		if (mServerTimeOffset == -1)
		{
			try
			{
				Date d = DateHelper.TIMEZONE.parse(mUtcOffsetExt);
				// The cached value is the millisecond value of the Date parsed with
				// DateHelper.TIMEZONE.
				mServerTimeOffset = d.getTime();
			}
			catch (ParseException e)
			{
				// A parse failure caches 0, so later calls return 0 without trying again.
				mServerTimeOffset = 0;
				e.printStackTrace();
			}
		}
		return mServerTimeOffset;
	}

	public String getLocalTime()
	{
		// Uses the device clock, not UtcTime from the server.
		return DateHelper.TIME.format(new Date(System.currentTimeMillis()));
	}
}
