/*
 * Adapts a ViewPager to plain views: a subclass creates each page's view, and the adapter adds it
 * to the pager, uses the view itself as the page's key and removes it when the pager drops that
 * page.
 */
package com.selnovel.android.pctv.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter whose pages are views made by {@link #onCreateView(int, View)}.
 */
public abstract class SimplePagerAdapter<V extends View> extends PagerAdapter {

    private final Context mContext;

    public SimplePagerAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract V onCreateView(int position, View container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        V view = onCreateView(position, container);
        // The returned view is the key the pager later passes to isViewFromObject and destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page's view, so removing it from the container discards the page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
