/*
 * Draws a segmented gauge of mMaxValue wedges placed along an arc around the centre. The first
 * mValue wedges are filled with colours graded from a start colour to an end colour, and every
 * wedge is outlined. The value is shown as text, with an optional icon in the middle.
 * onSizeChanged turns the size, the maximum and the angle range into the shared wedge path and
 * colour array that onDraw reads, so a change of maximum must rebuild them. A handler can hide the
 * view after a delay.
 */
package com.selnovel.android.pctv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.util.ColorHelper;

import org.jetbrains.annotations.Nullable;

public class ScaleView extends View {

    private static final boolean DRAW_ARC = true;
    private static final boolean DEBUG = false;
    /**
     * Arc angles run clockwise from three o'clock, so 90 points straight down: the wedge is built
     * centred there and the canvas is then rotated into place.
     */
    private final static int DRAW_OFFSET = 90;
    public static final int TEXT_CENTER = 1;
    public static final int TEXT_BOTTOM = 2;

    private static final int[] GRAD_START = new int[]{167, 205, 59};
    private static final int[] GRAD_END = new int[]{255, 0, 0};

    private Paint mPaint, mTextPaint, mDebugPaint;
    private Path mPath;

    private @TextPosition
    int     mTextPosition = TEXT_BOTTOM;
    private int mMaxValue = 10;
    private int mValue = 0;

    private String mValueStr = "";
    private int[] mColors;

    private float mCenterX;
    private float mCenterY;
    private int mWidth;
    private int mHeight;
    private float mTextOffsetX;
    private float mTextOffsetY;
    /**
     * Span of the whole scale in degrees; 0 means countRange picks it from the maximum (165 below
     * 20 segments, 260 otherwise).
     */
    private int mAngleRange = 0;
    private Drawable mIcon;
    private RectF mRect;
    private float mRectHeight;
    private float mRectWidth;
    /**
     * Inset of the outer arc: 4dp by default, or the left padding when that is positive.
     */
    private int mInnerPadding;
    private int[] mGradientStart = GRAD_START;
    private int[] mGradientEnd = GRAD_END;
    private TimeHandler mHandler;

    public ScaleView(Context context) {
        super(context);
        init(null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * The value text is set last, so a view with no value attribute still shows "0"; a value
     * attribute has already filled mValueStr through setValue.
     */
    private void init(AttributeSet attrs) {
        mHandler = new TimeHandler(this);
        //init properties
        DisplayMetrics dm = getResources().getDisplayMetrics();
        initPaints(dm);
        mInnerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, dm);
        int padding = getPaddingLeft();
        if (padding > 0) {
            mInnerPadding = padding;
        }
        if (attrs != null) {
            initAttrs(attrs, dm);
        }
        if (TextUtils.isEmpty(mValueStr)) {
            setValue(0);
        }
    }

    private void initPaints(DisplayMetrics dm) {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        // 0.75dp but never under one pixel; the text paint is copied from this paint, so it also
        // starts white and anti-aliased.
        mPaint.setStrokeWidth(Math.max(1f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, .75f, dm)));

        mTextPaint = new Paint(mPaint);
    }

    /**
     * Attributes are handled in TypedArray index order, and setValue clamps against the maximum
     * known at that moment, so a value read before maxValue is clamped to the default 10.
     */
    private void initAttrs(AttributeSet attrs, DisplayMetrics dm) {
        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.ScaleView);
        int count = ta.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.ScaleView_android_textColor:
                    mTextPaint.setColor(ta.getColor(attr, Color.WHITE));
                    break;
                case R.styleable.ScaleView_android_textSize:
                    mTextPaint.setTextSize(ta.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 48f, dm)));
                    break;
                case R.styleable.ScaleView_value:
                    setValue(ta.getInt(attr, 0));
                    break;
                case R.styleable.ScaleView_maxValue:
                    mMaxValue = ta.getInt(attr, 10);
                    break;
                case R.styleable.ScaleView_angleRange:
                    mAngleRange = ta.getInt(attr, 0);
                    break;
                case R.styleable.ScaleView_drawableIcon:
                    mIcon = ta.getDrawable(attr);
                    break;
                case R.styleable.ScaleView_textPosition:
                    setTextPosition(ta.getInt(attr, TEXT_BOTTOM));
                    break;
            }
        }
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Prefers a 200dp square, capped by AT_MOST limits and replaced by EXACTLY sizes.
        int desiredWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, dm);
        int desiredHeight = desiredWidth;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        mCenterX = w / 2f;
        mCenterY = h / 2f;

        //init value, which are dimension related
        mRectWidth = mWidth * .21f;
        mRectHeight = mHeight * .04f;
        float rectTopX = mInnerPadding;
        float rectTopY = ((mHeight - mRectHeight) / 2f);
        mRect = new RectF(rectTopX, rectTopY, rectTopX + mRectWidth, rectTopY + mRectHeight);

        // The outer oval is inset by the padding and the inner one by 21% of the width, and the
        // wedges fill the band between them: a 200px view with 4px padding gets a band 38px deep.
        RectF rec = new RectF(mInnerPadding, mInnerPadding, mWidth - mInnerPadding, mHeight - mInnerPadding);
        RectF rec2 = new RectF(mRectWidth, mRectWidth, mWidth - mRectWidth, mHeight - mRectWidth);
        mPath = new Path();
        float range = mAngleRange == 0 ? countRange(mMaxValue) : mAngleRange;
        // Each wedge covers 2/2.2 of one step and the rest is gap: maximum 10 with the 165 degree
        // range gives a step of 18.33, a slice of 8.33, wedges of 16.67 degrees and gaps of 1.67.
        final float slice = range / (mMaxValue - 1) / 2.2f;
        initColors();
        // Outer arc forward, inner arc backward, then close: one wedge centred on the downward
        // direction.
        mPath.arcTo(rec, DRAW_OFFSET - slice, slice * 2);
        mPath.arcTo(rec2, DRAW_OFFSET + slice, -slice * 2);
        mPath.close();

        // Re-centres the icon now that the centre is known; bounds set before the first layout
        // were based on 0,0.
        setIcon(mIcon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Icon and text are drawn before the scale because drawScale rotates the canvas and leaves
        // it rotated.
        if (mIcon != null) {
            mIcon.draw(canvas);
        }
        //text
        float textY = TEXT_BOTTOM == mTextPosition ? mHeight - mInnerPadding : mCenterY + mTextOffsetY;
        canvas.drawText(mValueStr, mCenterX + mTextOffsetX, textY, mTextPaint);

        drawScale(canvas);
    }

    private void drawScale(Canvas canvas) {
        float range = mAngleRange == 0 ? countRange(mMaxValue) : mAngleRange;
        // Centres the span on the top: with 165 degrees the first wedge sits at 187.5 (left, just
        // above centre) and the last at 352.5, filling clockwise over the top; with 260 the first
        // sits at 140 and the last at 40, leaving a 100 degree gap at the bottom.
        float defRot = (180 - range) / 2; //just for default
        float step = range / (mMaxValue - 1);
        canvas.rotate(DRAW_OFFSET + defRot, mCenterX, mCenterY);
        for (int i = 0; i < mMaxValue; i++) {
            drawScaleItemArc(canvas, i);
            canvas.rotate(step, mCenterX, mCenterY);
        }
    }

    private void drawScaleItemArc(Canvas canvas, int i) {
        // Every wedge is outlined in its own colour, and only those below mValue are also filled,
        // so a value of 3 fills indices 0 to 2.
        int colorGradient = mColors[i];
        if (i < mValue) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colorGradient);
            canvas.drawPath(mPath, mPaint);
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(colorGradient);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Same fill rule applied to the horizontal bar mRect, but outlined in white rather than the
     * segment colour.
     */
    private void drawScaleItemRect(Canvas canvas, int i) {
        if (i < mValue) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColors[i]);
            canvas.drawRect(mRect, mPaint);
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mRect, mPaint);
    }

    private int countRange(int steps) {
        return steps < 20 ? 165 : 260;
    }

    @TextPosition
    public int getTextPosition() {
        return mTextPosition;
    }

    public void setTextPosition(@TextPosition int textPosition) {
        mTextPosition = textPosition;
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Clamps to 0..mMaxValue, so 15 with a maximum of 10 becomes 10 and -2 becomes 0.
     */
    public void setValue(int value) {
        value = Math.max(0, Math.min(value, mMaxValue));
        setText(String.valueOf(value));
        mValue = value;
        invalidate();
    }

    public void setIcon(int resId) {
        setIcon(getResources().getDrawable(resId));
    }

    /**
     * Centres the icon on the view at its intrinsic size: a 48x48 icon in a 200x200 view gets
     * bounds from 76,76 to 124,124.
     */
    public void setIcon(@Nullable Drawable icon) {
        mIcon = icon;
        if (mIcon != null) {
            int iwh = mIcon.getIntrinsicWidth() >> 1;
            int ihh = mIcon.getIntrinsicHeight() >> 1;
            int cx = (int) mCenterX;
            int cy = (int) mCenterY;
            mIcon.setBounds(cx - iwh, cy - ihh, cx + iwh, cy + ihh);
        }
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        this.mMaxValue = maxValue;
        // The colours and the scale item's path depend on the maximum: built again for the size.
        onSizeChanged(mWidth, mHeight, mWidth, mHeight);
        invalidate();
    }

    /**
     * Either array may be null to fall back to its default; a non-null array with fewer than three
     * entries is rejected before anything changes.
     */
    public void setFillGradientColors(@Nullable int[] gradientStart, @Nullable int[] gradientEnd) {
        if ((gradientStart != null && gradientStart.length < 3) || gradientEnd != null && gradientEnd.length < 3) {
            throw new IllegalArgumentException("Array length must be at least 3!");
        }

        mGradientStart = gradientStart == null ? GRAD_START : gradientStart;
        mGradientEnd = gradientEnd == null ? GRAD_END : gradientEnd;
        initColors();
        invalidate();
    }

    /**
     * The offsets are cached for onDraw: X is minus half the text width, and Y centres the glyph
     * box on the baseline, so top -40 and bottom 10 give 10 - 25 = -15 and an offset of 15.
     */
    public void setText(String value) {
        mValueStr = value;
        mTextOffsetX = -mTextPaint.measureText(value) / 2f;
        Paint.FontMetricsInt fmi = mTextPaint.getFontMetricsInt();
        mTextOffsetY = -(fmi.bottom - ((fmi.bottom - fmi.top) >> 1));
        invalidate();
    }

    /**
     * Colour i takes position i / mMaxValue, so 10 segments get positions 0, 0.1 up to 0.9, and
     * the last never reaches 1.
     */
    private void initColors() {
        mColors = new int[mMaxValue];
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = ColorHelper.getColorGradient(mGradientStart, mGradientEnd, i / (float) mMaxValue);
        }
    }

    /**
     * Each call cancels any pending hide, so repeated calls push the hide back.
     */
    public void hideDelayed(int delay) {
        mHandler.hideDelayed(delay);
    }

    @IntDef({TEXT_CENTER, TEXT_BOTTOM})
    private @interface TextPosition {
    }

    /**
     * Bound to the looper of the thread that built the view; it acts only on MSG_HIDE, setting the
     * view GONE, and never shows it again.
     */
    private static class TimeHandler extends Handler {

        private static final int MSG_HIDE = 1;
        private View mView;

        public TimeHandler(View view) {
            mView = view;
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (MSG_HIDE == msg.what) {
                mView.setVisibility(GONE);
            }
        }

        public void hideDelayed(int delay) {
            removeMessages(MSG_HIDE);
            sendEmptyMessageDelayed(MSG_HIDE, delay);
        }
    }
}
