/*
 * Supplies the tutorial pages. The layout ids come from an array resource, and the page count is
 * the array's length. Each page is inflated from its id when the pager asks for it. Only the last
 * page gets click handlers: one ends the tutorial through the delegate, and one opens the home
 * page URL in a viewer activity.
 */
package com.selnovel.android.pctv.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.widget.SimplePagerAdapter;

public class TutorialViewPagerAdapter extends SimplePagerAdapter<View> {

    private TutorialViewPagerAdapterDelegate mDelegate;
    private int[] mIds;

    public TutorialViewPagerAdapter(TutorialViewPagerAdapterDelegate delegate) {
        super(delegate.getContext());
        this.mDelegate = delegate;
        // Filled in the constructor because getCount reads mIds.
        mIds = getPageIds(getContext());
    }

    int[] getPageIds(Context context) {
        TypedArray arr = context.getResources().obtainTypedArray(R.array.tutorial_screens);
        int[] views = new int[arr.length()];
        for (int i = 0, n = arr.length(); i < n; i++) {
            // Entries that are not resource ids come back as 0.
            views[i] = arr.getResourceId(i, 0);
        }
        // A TypedArray must be recycled once it has been read.
        arr.recycle();
        return views;
    }

    @Override
    public View onCreateView(int position, View container) {
        View p = View.inflate(getContext(), mIds[position], null);
        onInitPage(position, p);
        return p;
    }

    /**
     * Notified method after page view is inflated
     *
     * @param position    page position
     * @param page        created view
     */
    private void onInitPage(int position, View page) {
        // With three layouts this matches position 2 only.
        if (position == (getCount() - 1)) {
            View view = page.findViewById(R.id.btn_action);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFinishClick();
                    }
                });
            }
            TextView link = (TextView) page.findViewById(R.id.link);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure, such as no activity handling the URL, is printed and the click
                    // is otherwise ignored.
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(v.getResources().getString(R.string.url_home_page)));
                        v.getContext().startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void onFinishClick() {
        // For the tutorial activity this finish also clears the first-start flag.
        mDelegate.finish();
    }

    @Override
    public int getCount() {
        return mIds.length;
    }

    public static interface TutorialViewPagerAdapterDelegate {

        public Context getContext();

        public void finish();
    }
}
