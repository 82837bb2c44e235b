/*
 * Binds the view with id progress_bar to SimpleActivity's mProgressBar; ButterKnife's
 * findRequiredView throws when that view is absent, and reset clears the field again.
 */
package com.selnovel.android.pctv.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.widget.RPProgressBar;

public class SimpleActivity$$ViewInjector {
	
  public static void inject(ButterKnife.Finder finder, final com.selnovel.android.pctv.activity.SimpleActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = (RPProgressBar) view;
  }
  
  public static void reset(com.selnovel.android.pctv.activity.SimpleActivity target) {
    target.mProgressBar = null;
  }
  
}
