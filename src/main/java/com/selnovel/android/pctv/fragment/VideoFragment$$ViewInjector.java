/*
 * Looks up the view with the surface view id in the given source and assigns it to the fragment's
 * mSurfaceView, casting it to SurfaceView. reset sets that field back to null.
 */
package com.selnovel.android.pctv.fragment;

import android.view.SurfaceView;
import android.view.View;

import butterknife.ButterKnife;

import com.selnovel.android.pctv.R;

public class VideoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.selnovel.android.pctv.fragment.VideoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.surfaceView, "field 'mSurfaceView'");
    target.mSurfaceView = (SurfaceView) view;
  }

  public static void reset(com.selnovel.android.pctv.fragment.VideoFragment target) {
    target.mSurfaceView = null;
  }
}
