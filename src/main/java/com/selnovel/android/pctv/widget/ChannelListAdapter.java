/*
 * Binds an array of channels to list rows, showing each channel's name and, on a second line,
 * either its current EPG entry or its description, depending on the mode. setEPGEntries reduces a
 * set of EPG data sets to one entry per channel id in a sparse array. getView looks entries up
 * there by the channel's id, and hides the second line when nothing applies. setData,
 * setEPGEntries and setFixAccent refresh the list through notifyDataSetChanged.
 */
package com.selnovel.android.pctv.widget;

import android.content.Context;
import android.support.annotation.IntDef;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.model.AbsChannel;
import com.selnovel.android.pctv.model.EPGDataSet;
import com.selnovel.android.pctv.model.EPGEntry;

import org.jetbrains.annotations.Nullable;

public class ChannelListAdapter extends BaseAdapter {

    public static final int SHOW_EPG = 1;
    public static final int SHOW_DESCRIPTION = 2;

    private @Mode
    int mMode = SHOW_EPG;

    @IntDef({SHOW_EPG, SHOW_DESCRIPTION})
    public @interface Mode {
    }

    ;

    private boolean mFixAccent = false;

    private AbsChannel[] mData;

    /**
     * Channel id (as int) to the first EPG entry of that channel's data set; null until
     * setEPGEntries is first called, so EPG mode shows no second line before then.
     */
    private SparseArray<EPGEntry> mEPGEntries;

    private Context mContext;
    /**
     * Offset handed unchanged to AbsChannel.getDescription when rows are bound in description
     * mode.
     */
    private long mTimeZoneDif;

    public ChannelListAdapter(Context context, AbsChannel[] data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length : 0;
    }

    @Override
    public AbsChannel getItem(int position) {
        return mData == null || position < 0 || position >= mData.length ? null : mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tag tag;
        // Recycled rows carry their TextViews in a Tag, so findViewById runs once per inflated row
        // rather than on every bind.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.channel_list_item, null);
            tag = new Tag();
            tag.channel = (TextView) convertView.findViewById(R.id.text);
            tag.description = (TextView) convertView.findViewById(R.id.text2);
            convertView.setTag(tag);
        } else {
            tag = (Tag) convertView.getTag();
        }

        // position indexes mData directly, so the array must still match the count last reported
        // by getCount.
        AbsChannel c = mData[position];
        tag.channel.setText(c.getChannelName());
        boolean show = false;
        if (SHOW_EPG == mMode && mEPGEntries != null) {
            // The long channel id is cast to int to match the int keys that setEPGEntries stores
            // from EPGDataSet.getChannelId.
            EPGEntry e = mEPGEntries.get((int) c.getChannelId());
            // An entry is shown only if isCorrect accepts the current wall-clock time; otherwise
            // the row falls back to the name alone.
            if (e != null && e.isCorrect(System.currentTimeMillis())) {
                tag.description.setText(e.getTimes() + " " + (mFixAccent ? e.getTitleFixed() : e.getTitle()));
                show = true;
            }
        } else if (SHOW_DESCRIPTION == mMode) {
            tag.description.setText(c.getDescription(mContext, mTimeZoneDif));
            show = true;
        }
        // show stays false in EPG mode when there are no entries, no entry for this channel or no
        // current one, and the second line collapses with GONE.
        tag.description.setVisibility(show ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public void setData(AbsChannel[] data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setEPGEntries(@Nullable EPGDataSet[] dataset) {
        if (mEPGEntries == null) {
            // Capacity starts at the channel count, or 64 before any data; later calls clear and
            // reuse the array so old and new entries never mix.
            mEPGEntries = new SparseArray<>(mData == null ? 64 : mData.length);
        } else {
            mEPGEntries.clear();
        }

        if (dataset != null) {
            for (EPGDataSet epgs : dataset) {
                EPGEntry[] entries = epgs != null ? epgs.getEntries() : null;
                if (entries != null && entries.length > 0) {
                    EPGEntry first = entries[0];
                    // Only the first entry of each set is kept; a later set with the same channel
                    // id replaces an earlier one.
                    mEPGEntries.put(epgs.getChannelId(), first);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isFixAccentEnabled() {
        return mFixAccent;
    }

    public void setFixAccent(boolean fix) {
        if (fix != mFixAccent) {
            notifyDataSetChanged();
        }
        mFixAccent = fix;
    }

    public
    @Mode
    int getMode() {
        return mMode;
    }

    public void setMode(@Mode int mode) {
        mMode = mode;
    }

    public void setTimeZoneDifference(long timeZoneDif) {
        mTimeZoneDif = timeZoneDif;
    }

    private static final class Tag {
        private TextView channel;
        private TextView description;
    }
}
