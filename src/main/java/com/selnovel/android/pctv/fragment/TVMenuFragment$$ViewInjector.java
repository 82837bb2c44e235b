/*
 * Binds the menu fragment's list container, channel list, mode button and settings button from a
 * view source, and routes their click, item-click and long-click events to the fragment's handler
 * methods. inject fills the fields and registers the listeners, and reset clears the same fields
 * afterwards. Every lookup is required, so a layout missing any of the four ids fails inside
 * inject instead of leaving a null field.
 */
package com.selnovel.android.pctv.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.selnovel.android.pctv.R;

public class TVMenuFragment$$ViewInjector {
    /**
     * The listeners capture target, so each callback reaches the fragment instance given to this
     * call. The string passed to each lookup names the fields and methods that need the view.
     */
    public static void inject(ButterKnife.Finder finder, final com.selnovel.android.pctv.fragment.TVMenuFragment target, Object source) {
        View view = finder.findRequiredView(source, R.id.channel_list_container, "field 'mListViewContainer'");
        target.mListViewContainer = (ViewGroup) view;
        // One lookup serves both the field and the two list listeners, so the same ListView gets
        // item clicks and long clicks.
        view = finder.findRequiredView(source, R.id.channel_list, "field 'mListView', method 'onChannelSelected', and method 'onChannelLongClickedSelected'");
        target.mListView = (ListView) view;
        ((AdapterView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                target.onChannelSelected(p0, p1, p2, p3);
            }
        });
        ((AdapterView) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Passes the fragment's boolean back, so the fragment decides whether the long click
            // is consumed.
            public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
                return target.onChannelLongClickedSelected(p0, p1, p2, p3);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_mode, "field 'mModeButton' and method 'dispatchModeClick'");
        target.mModeButton = view;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p0) {
                target.dispatchModeClick();
            }
        });
        // The settings button is only wired to a listener and is not kept in a field, so reset has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.btn_settings, "method 'dispatchSettingsClick'");
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p0) {
                target.dispatchSettingsClick();
            }
        });
    }

    /**
     * Clears the three stored views so the fragment holds no references to them. The registered
     * listeners stay on the views.
     */
    public static void reset(com.selnovel.android.pctv.fragment.TVMenuFragment target) {
        target.mListViewContainer = null;
        target.mListView = null;
        target.mModeButton = null;
    }
}
