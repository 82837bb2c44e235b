/*
 * Lists an array of EPG entries, one row per entry with its times, title and description. Two
 * flags fixed at construction choose between the accent-fixed getters and the plain ones, and
 * whether the long description follows the short one. setData swaps the array and refreshes the
 * list.
 */
package com.selnovel.android.pctv.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.model.EPGEntry;

public class EPGListAdapter extends BaseAdapter {

    private EPGEntry[] mData;

    private Context mContext;

    /**
     * Both flags have no setters, so changing either means building a new adapter.
     */
    private boolean mFixEPG;
    private boolean mShowLongDescription;

    public EPGListAdapter(Context context, boolean fixEpgAccent) {
        this(context, fixEpgAccent, false);
    }

    public EPGListAdapter(Context context, boolean fixEpgAccent, boolean showLongDescription) {
        mContext = context;
        mFixEPG = fixEpgAccent;
        mShowLongDescription = showLongDescription;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length;
    }

    @Override
    public EPGEntry getItem(int position) {
        return mData == null || position < 0 || position >= mData.length ? null : mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tag tag;
        // A new row is inflated only when there is nothing to recycle, and its three TextViews are
        // cached in a Tag for later binds.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.epg_list_item, null);
            tag = new Tag();
            tag.title = (TextView) convertView.findViewById(R.id.title);
            tag.time = (TextView) convertView.findViewById(R.id.time);
            tag.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(tag);
        } else {
            tag = (Tag) convertView.getTag();
        }

        // position indexes mData directly, so the array must match the count last reported by
        // getCount.
        EPGEntry e = mData[position];
        tag.time.setText(e.getTimes());
        // The flag switches the title and description together, so one row never mixes fixed and
        // plain text.
        if (mFixEPG) {
            tag.title.setText(e.getTitleFixed());
            if (mShowLongDescription) {
                // Short and long descriptions are joined by a newline, so the long text starts on
                // its own line below the short one.
                tag.description.setText(e.getShortDescriptionFixed() + "\n" + e.getLongDescriptionFixed());
            } else {
                tag.description.setText(e.getShortDescriptionFixed());
            }
        } else {
            tag.title.setText(e.getTitle());
            if (mShowLongDescription) {
                tag.description.setText(e.getShortDescription() + "\n" + e.getLongDescription());
            } else {
                tag.description.setText(e.getShortDescription());
            }

        }
        return convertView;
    }

    public void setData(EPGEntry[] data) {
        mData = data;
        notifyDataSetChanged();
    }

    private static class Tag {
        TextView title;
        TextView description;
        TextView time;
    }
}
