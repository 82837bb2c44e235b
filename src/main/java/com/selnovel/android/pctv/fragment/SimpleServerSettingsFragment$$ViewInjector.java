/*
 * Binds the five views of a SimpleServerSettingsFragment to its fields from the given source, and
 * wires the action and discover buttons to the fragment's dispatch methods. reset clears those
 * same fields to null, so the fragment stops holding the views.
 */
package com.selnovel.android.pctv.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selnovel.android.pctv.R;

public class SimpleServerSettingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.selnovel.android.pctv.fragment.SimpleServerSettingsFragment target, Object source) {
    View view;
    // The description string names the field and the method, and goes into the failure message
    // when the id is not found. The one view found here is both cast into the field and given the
    // click listener.
    view = finder.findRequiredView(source, R.id.btn_action, "field 'mAction' and method 'dispatchActionClick'");
    target.mAction = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.dispatchActionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.server_url, "field 'mServerUrl'");
    target.mServerUrl = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.btn_distan_tv, "field 'mDistanTv' and method 'dispatchDistanTVClick'");
    target.mDistanTv = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.dispatchDistanTVClick();
        }
      });
    view = finder.findRequiredView(source, R.id.txt_device_stats, "field 'mDeviceStats'");
    target.mDeviceStats = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.txt_pin, "field 'mPin'");
    target.mPin = (android.widget.EditText) view;
  }
  /**
   * Clears exactly the five fields that inject sets, dropping the references to the views.
   */
  public static void reset(com.selnovel.android.pctv.fragment.SimpleServerSettingsFragment target) {
    target.mAction = null;
    target.mServerUrl = null;
    target.mDistanTv = null;
    target.mDeviceStats = null;
    target.mPin = null;
  }
}
