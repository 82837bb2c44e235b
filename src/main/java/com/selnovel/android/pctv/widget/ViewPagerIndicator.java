/*
 * Draws a row of page dots for a ViewPager: one inactive drawable per page, then the active
 * drawable slid over them by the current page and scroll offset. As the pager's page-change
 * listener it stores the page and offset from onPageScrolled and onPageSelected, then redraws.
 * setPageCount changes the dot count and requests layout. Width and height come from the dots
 * alone, and selecting a page sends an accessibility announcement giving the page number and
 * count.
 */
package com.selnovel.android.pctv.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.selnovel.android.pctv.R;

public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private Drawable mActiveDrawable;
    private Drawable mInactiveDrawable;
    //Distance between centers
    private int mPageSpacing;
    //Padding between dots
    private int mPagePadding;
    //Maximum dot height
    private int mPageHeight;
    /**
     * Page index last reported by the pager.
     */
    private int mPageNum;
    private int mNumPages;
    /**
     * Fraction of the way towards the next page, from onPageScrolled.
     */
    private float mPositionOffset;
    private final boolean IOS_STYLE = false;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        // The layout editor has no pager, so a two-page preview is shown.
        if (isInEditMode()) {
            setPageCount(2);
        }
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        mActiveDrawable = a.getDrawable(R.styleable.ViewPagerIndicator_activeDrawable);
        mInactiveDrawable = a.getDrawable(R.styleable.ViewPagerIndicator_inactiveDrawable);
        mPagePadding = (int) a.getDimension(R.styleable.ViewPagerIndicator_circleMargin, 0);
        int maxHeight = (int) a.getDimension(R.styleable.ViewPagerIndicator_android_layout_height, 0);

        a.recycle();

        // Without both drawables, spacing and height stay 0, so the view measures to 0 by 0 and
        // onDraw draws nothing.
        if (mActiveDrawable == null || mInactiveDrawable == null)
            return;

        int maxDotWidth = Math.max(mActiveDrawable.getIntrinsicWidth(), mInactiveDrawable.getIntrinsicWidth());
        // Two pixels are added to the tallest of the layout height and both drawables' intrinsic
        // heights.
        mPageHeight = 2 + Math.max(maxHeight, Math.max(
                mActiveDrawable.getIntrinsicHeight(),
                mInactiveDrawable.getIntrinsicHeight()));
        // A drawable with no intrinsic width falls back to a dot as wide as the computed height.
        if (maxDotWidth <= 0) {
            maxDotWidth = mPageHeight;
        }
        // With 10 px dots and 4 px padding, dot centres lie 14 px apart.
        mPageSpacing = maxDotWidth + mPagePadding;
        mActiveDrawable.setBounds(0, 0, maxDotWidth, mPageHeight);
        mInactiveDrawable.setBounds(0, 0, maxDotWidth, mPageHeight);
    }

    public void setPageCount(int numPages) {
        if (numPages < 0)
            throw new IllegalArgumentException();

        // An unchanged count skips the layout pass.
        if (numPages == mNumPages)
            return;

        mNumPages = numPages;
        requestLayout();
    }

    public int getPageCount() {
        return mNumPages;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With fewer than two pages no indicator is drawn.
        if (mNumPages < 2 || mActiveDrawable == null || mInactiveDrawable == null)
            return;
        // Each pass leaves the canvas shifted, so after the loop it sits numPages * spacing to the
        // right.
        for (int i = 0; i < mNumPages; i++) {
            mInactiveDrawable.draw(canvas);
            canvas.translate(mPageSpacing, 0);
        }

        if (mNumPages > 0) {
            // Undoes that shift and moves to the active spot: with 3 pages, 14 px spacing, page 1
            // and offset 0.5, (1 + 0.5 - 3) * 14 = -21 moves 42 back to 21, halfway between dots 1
            // and 2.
            canvas.translate((mPageNum + mPositionOffset - mNumPages) * mPageSpacing, 0);
            mActiveDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored; the size always comes from the dots.
        setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // The last dot has no trailing padding: 3 pages at 14 px spacing with 4 px padding gives
        // 38 px.
        int minw = mNumPages * mPageSpacing - mPagePadding;
        if (minw <= 0)
            minw = 0;
        return minw;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return mPageHeight;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates on every scroll step, so the active dot follows the drag smoothly.
        mPageNum = position;
        mPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        mPageNum = position;
        invalidate();
        // Announcements are only sent on Ice Cream Sandwich and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // The page index is shown 1-based, so the first page reads as 1 of the page count.
        if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
            // Announce when a new page as been selected.
            event.getText().add(getResources().getString(R.string.a11y_screen_x_of_y, mPageNum + 1, mNumPages));
        }
    }

}
