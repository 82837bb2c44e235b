/*
 * Runs the tutorial. It inflates the layout, binds the pager and indicator, fills the pager from
 * an adapter and lets the indicator follow page changes. The activity is the adapter's delegate,
 * so the adapter's finish action calls back into finish here. The first-start preference ties the
 * two ends together: back is ignored while it is set, and finish clears it.
 */
package com.selnovel.android.pctv.tutorial;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selnovel.android.pctv.PCTVApplication;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.util.PCTVPreferences;
import com.selnovel.android.pctv.widget.ViewPagerIndicator;

/**
 * Simple Activities with pages passed to viewpager with underlying indicator
 */
public class TutorialActivity extends FragmentActivity implements TutorialViewPagerAdapter.TutorialViewPagerAdapterDelegate {

    @InjectView(R.id.view_pager)
    ViewPager mViewPager;

    @InjectView(R.id.view_pager_indicator)
    ViewPagerIndicator mViewPagerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        // Must run before init, which dereferences the injected fields.
        ButterKnife.inject(this);
        init();
    }

    void init() {
        TutorialViewPagerAdapter adapter = onCreateAdapter();
        mViewPager.setAdapter(adapter);
        // The indicator gets its page count before it starts receiving page-change events.
        mViewPagerIndicator.setPageCount(adapter.getCount());
        mViewPager.setOnPageChangeListener(mViewPagerIndicator);
    }

    TutorialViewPagerAdapter onCreateAdapter() {
        return new TutorialViewPagerAdapter(this);
    }

    @SuppressWarnings("unused")
    boolean hasHoloTheme() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @Override
    public void onBackPressed() {
        //can be pressed only in case of already used
        if (!getPreferences().isFirstStart()) {
            super.onBackPressed();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    public PCTVPreferences getPreferences() {
        return ((PCTVApplication) getApplication()).getPreferences();
    }

    @Override
    public void finish() {
        // Cleared before finishing so that later instances accept the back key.
        getPreferences().setIsFirstStart(false);
        super.finish();
    }
}
