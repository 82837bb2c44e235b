/*
 * Binds the tutorial screen's pager and page indicator from a view hierarchy into the activity's
 * fields, and clears them again.
 */
package com.selnovel.android.pctv.tutorial;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.widget.ViewPagerIndicator;

public class TutorialActivity$$ViewInjector
{

    public static void inject(ButterKnife.Finder finder, TutorialActivity target, Object source)
    {
        View view;
        // findRequiredView fails with the quoted field description if the id is absent, and the
        // found view is then cast to the field's type.
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = (ViewPager)view;
        view = finder.findRequiredView(source, R.id.view_pager_indicator, "field 'mViewPagerIndicator'");
        target.mViewPagerIndicator = (ViewPagerIndicator)view;
    }

    public static void reset(TutorialActivity target)
    {
        target.mViewPager = null;
        target.mViewPagerIndicator = null;
    }
}
