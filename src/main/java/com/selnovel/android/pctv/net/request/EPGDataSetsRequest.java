package com.selnovel.android.pctv.net.request;

import com.selnovel.android.pctv.model.Channel;
import com.selnovel.android.pctv.model.EPGDataSet;
import com.selnovel.android.pctv.net.Request;

import org.jetbrains.annotations.Nullable;

/**
 * Fetches EPG data sets, either the current entries or, in detailed mode, an extended time window,
 * optionally limited to a comma-separated list of channel ids. The window runs from the clock time
 * at construction to a number of hours later. The setters can replace it before getURL builds the
 * query.
 */
public class EPGDataSetsRequest extends Request<Void, EPGDataSet[]> {

    private String mIds;

    private boolean mDetailed;

    private long mStart;

    private long mEnd;

    /**
     * Unlike most requests here, this one defaults to showing the progress bar.
     */
    private boolean mShowPBar = true;

    public EPGDataSetsRequest(@Nullable Channel[] channels, boolean detailed, int hoursInFuture) {
        super(null);
        // A detailed request requires channels, which guarantees that mIds is non-null when getURL
        // builds the extended query.
        if (detailed && channels == null) {
            throw new IllegalArgumentException("Detailed result is allowed only with channel set!");
        }
        mIds = buildIds(channels);
        mDetailed = detailed;
        mStart = System.currentTimeMillis();
        // Math.max raises zero or negative hours to one hour; the 12-hour default gives an end of
        // start plus 43,200,000 ms.
        mEnd = mStart + Math.max(1, hoursInFuture) * 60*60*1000;
    }

    public EPGDataSetsRequest(@Nullable Channel[] channels) {
        this(channels, false);
    }

    public EPGDataSetsRequest(@Nullable Channel[] channels, boolean detailed) {
        this(channels, detailed, 12/*12 hours from now*/);
    }

    /**
     * Joins the channel ids with commas and trims the last comma: ids 4 and 9 give "4,9". An empty
     * array gives "" rather than null, so "?ids=" is still appended with no ids.
     */
    private String buildIds(Channel[] channels) {
        if (channels == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (Channel channel : channels) {
                sb.append(channel.getChannelId()).append(",");
            }
            int len = sb.length();
            if (len > 0) {
                sb.setLength(len - 1);
            }
            return sb.toString();
        }
    }

    @Override
    public String getURL() {
        StringBuilder sb = new StringBuilder();
        sb.append("/TVC/user/data/epg/");
        if (mDetailed) {
            // Detailed form, for example:
            // "/TVC/user/data/epg/?ids=4,9&extended=1&start=<ms>&end=<ms>".
            sb.append(mIds != null ? "?ids=" + mIds : "");
            sb.append("&extended=1").append("&start=" + mStart).append("&end=" + mEnd);
        } else {
            // Current form: "/TVC/user/data/epg/current?ids=4,9", or with no query when channels
            // was null.
            sb.append("current").append(mIds != null ? "?ids=" + mIds : "");
        }
        return sb.toString();
    }

    @Override
    public boolean showProgressBar() {
        return mShowPBar;
    }

    @Override
    public Class<EPGDataSet[]> getResultType() {
        return EPGDataSet[].class;
    }

    public long getDetailStart() {
        return mStart;
    }

    /**
     * Affects only URLs built afterwards; neither setter checks that start comes before end.
     */
    public void setDetailStart(long start) {
        mStart = start;
    }

    public long getDetailEnd() {
        return mEnd;
    }

    public void setDetailEnd(long end) {
        mEnd = end;
    }

    public void setShowProgressBar(boolean showPBar) {
        mShowPBar = showPBar;
    }
}
