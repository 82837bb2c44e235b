/*
 * Binds EPGActivity's views by id from a source through a ButterKnife finder into the activity's
 * fields, and sends item clicks on the channel list to onChannelSelected; reset clears the same
 * five fields.
 */
package com.selnovel.android.pctv.activity;

import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.widget.RPProgressBar;

/** Field and method binding for {@link EPGActivity}. */
public class EPGActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EPGActivity target, Object source) {
    View view;
    // Each required lookup passes a text naming the field, which the finder uses in its failure
    // message when the layout lacks that id.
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
          // All four click arguments are passed through unchanged, so the activity sees the list's
          // own position and id.
          target.onChannelSelected(p0, p1, p2, p3);
        }
      });
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = (RPProgressBar) view;
    // The sliding pane is looked up as optional, so a layout without it leaves mSlidingPaneLayout
    // null, and EPGActivity checks for null before each use.
    view = finder.findOptionalView(source, R.id.sliding_pane_layout);
    target.mSlidingPaneLayout = (SlidingPaneLayout) view;
    view = finder.findRequiredView(source, R.id.empty_data_view, "field 'mEmptyDataView'");
    target.mEmptyDataView = view;
  }

  public static void reset(EPGActivity target) {
    target.mEPGs = null;
    target.mChannels = null;
    target.mProgressBar = null;
    target.mSlidingPaneLayout = null;
    target.mEmptyDataView = null;
  }
}
