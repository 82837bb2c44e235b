/*
 * Binds EPGFragment's view fields by id from the inflated layout and routes channel-list item
 * clicks to onChannelSelected. reset sets the same four fields back to null.
 */
package com.selnovel.android.pctv.fragment;

import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.selnovel.android.pctv.R;

// Generated code from Butter Knife. Do not modify!
public class EPGFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final EPGFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent. The quoted string names the field in that
    // failure message.
    view = finder.findRequiredView(source, R.id.epg_list, "field 'mEPGs'");
    target.mEPGs = (ListView) view;
    view = finder.findRequiredView(source, R.id.channel_list, "field 'mChannels' and method 'onChannelSelected'");
    target.mChannels = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The adapter view, item view, position and id are passed through unchanged.
          target.onChannelSelected(p0, p1, p2, p3);
        }
      });
    // This view is optional: the field is null in layouts without a sliding pane, and EPGFragment
    // checks for that before every use.
    view = finder.findOptionalView(source, R.id.sliding_pane_layout);
    target.mSlidingPaneLayout = (SlidingPaneLayout) view;
    view = finder.findRequiredView(source, R.id.empty_data_view, "field 'mEmptyDataView'");
    target.mEmptyDataView = view;
  }

  public static void reset(EPGFragment target) {
    target.mEPGs = null;
    target.mChannels = null;
    target.mSlidingPaneLayout = null;
    target.mEmptyDataView = null;
  }
}
