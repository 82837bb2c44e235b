/*
 * Draws a looping busy indicator of four squares in a 2x2 grid that fade in and out one after
 * another, clockwise. A repeating linear AlphaAnimation from 0 to 1 serves only as a clock: onDraw
 * reads its alpha, scales it to a time dt within one cycle, and countAlpha turns dt into each
 * square's opacity. Squares are painted in plain colours with a Paint, or drawn as levels of a
 * LevelListDrawable when the attributes supply one. The clock starts on attach or when shown and
 * stops on detach or when hidden, while onDraw keeps asking for the next frame.
 */
package com.selnovel.android.pctv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.selnovel.android.pctv.R;

public class RPProgressBar extends View {

    private android.view.animation.Animation mAnimation;
    private android.view.animation.Transformation mTransformation;

    private int mAnimationDuration = 1000;
    /**
     * Gap between the peaks of neighbouring squares; the default 1000 ms over four squares gives
     * 250 ms.
     */
    private int mPieceTimeFrame = mAnimationDuration / 4;

    private android.graphics.drawable.LevelListDrawable mLevelListDrawable;
    private android.graphics.Paint mPaint;

    //RGBY order
    private final int[] mColors = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
    private static final int SQUARE_SIZE = 30;
    /**
     * Grid cells numbered row by row (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right);
     * this order visits them clockwise.
     */
    private static final int[] PATH = {0, 1, 3, 2};
    private int mSquareSize;

    public RPProgressBar(Context context) {
        super(context);
        mTransformation = new android.view.animation.Transformation();
        init(null);
    }

    public RPProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTransformation = new android.view.animation.Transformation();
        init(attrs);
    }

    public RPProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTransformation = new android.view.animation.Transformation();
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        android.content.res.Resources resources = getResources();
        if (attrs != null) {
            android.content.res.TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RPProgressBar);
            mAnimationDuration = a.getInteger(R.styleable.RPProgressBar_animationDuration, mAnimationDuration);
            // Dividing by the colour count spreads the four peaks evenly over one cycle.
            mPieceTimeFrame = mAnimationDuration / mColors.length;
            mSquareSize = (int) a.getDimension(R.styleable.RPProgressBar_pieceSize, 0);
            android.graphics.drawable.Drawable drawable = a.getDrawable(R.styleable.RPProgressBar_pieceDrawables);
            // Pieces are chosen by level, so any other drawable type is rejected; null means plain
            // colours are used.
            if (drawable != null && !(drawable instanceof android.graphics.drawable.LevelListDrawable)) {
                throw new IllegalStateException(String.format("pieceDrawables must be LevelListDrawable and it's:%s", drawable.getClass().getName()));
            }
            mLevelListDrawable = (android.graphics.drawable.LevelListDrawable) drawable;
            a.recycle();
        }
        if (mSquareSize == 0) {//default to 30dp
            // 30 dp converted to pixels; at density 2.0 this is 60 px.
            mSquareSize = (int) (SQUARE_SIZE * resources.getDisplayMetrics().density);
        }

        // Set up paint
        if (mLevelListDrawable == null) {
            // Exactly one of mPaint and the drawable's bounds is set up here, matching the branch
            // draw takes later.
            mPaint = new android.graphics.Paint();
        } else {
            // Bounds cover one square at the origin; drawDrawable moves the canvas to each cell
            // instead of changing bounds.
            mLevelListDrawable.setBounds(0, 0, mSquareSize, mSquareSize);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopAnimation();
        postInvalidate();
    }

    void startAnimation() {
        // A hidden view does not start; setVisibility(VISIBLE) calls this again later.
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (mAnimation == null) {
            mAnimation = new android.view.animation.AlphaAnimation(0.0f, 1.0f);
        } else {
            mAnimation.reset();
        }

        mAnimation.setRepeatMode(android.view.animation.Animation.RESTART);
        mAnimation.setRepeatCount(android.view.animation.Animation.INFINITE);
        mAnimation.setDuration(mAnimationDuration);
        mAnimation.setInterpolator(new android.view.animation.LinearInterpolator());
        // START_ON_FIRST_FRAME makes the cycle begin at the first drawing time passed to
        // getTransformation.
        mAnimation.setStartTime(android.view.animation.Animation.START_ON_FIRST_FRAME);
        postInvalidate();
    }

    void stopAnimation() {
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation.reset();
        }
    }

    /**
     * @param visibility Value for the view's visibility. Must be one of
     *                   {@link #VISIBLE}, {@link #INVISIBLE}, or {@link #GONE}.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size is two squares each way, e.g. 120 px for 60 px squares; AT_MOST clamps it
        // and EXACTLY overrides it.
        int dw = 2 * mSquareSize;
        int dh = dw;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(dw, widthSize);
        } else {
            // Any
            width = dw;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(dh, heightSize);
        } else {
            // Any
            height = dh;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        // dt in ms, based on current transformation and animation duration
        mAnimation.getTransformation(getDrawingTime(), mTransformation);
        // Alpha in 0..1 becomes a time in 0..duration ms, e.g. 0.5 with 1000 ms gives 500.
        int dt = (int) (mTransformation.getAlpha() * mAnimationDuration);
        draw(canvas, dt);
        // Requesting the next frame on every draw keeps the clock advancing.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void draw(Canvas canvas, int dt) {
        //count size of axis
        //-1 is because array index from zero
        final int xyMax = (PATH.length >> 1) - 1;
        for (int i = 0; i < PATH.length; i++) {
            int alpha = (int) countAlpha(i, dt);
            int colorNum = i;
            int x = (PATH[i] % (xyMax + 1)) * mSquareSize;
            int y = (PATH[i] / (xyMax + 1)) * mSquareSize;
            if (mLevelListDrawable != null) {
                // The loop index is both the level and the colour index, so the level list must
                // cover levels 0 to 3.
                drawDrawable(canvas, x, y, colorNum, alpha);
            } else {
                drawColors(canvas, x, y, colorNum, alpha);
            }
        }
    }

    private void drawDrawable(Canvas canvas, int x, int y, int colorNum, int alpha) {
        mLevelListDrawable.setLevel(colorNum);
        mLevelListDrawable.setAlpha(alpha);
        // save and restore keep each translation from shifting the next piece.
        canvas.save();
        canvas.translate(x, y);
        mLevelListDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawColors(Canvas canvas, int x, int y, int colorNum, int alpha) {
        mPaint.setColor(mColors[colorNum]);
        mPaint.setAlpha(alpha);
        canvas.drawRect(x, y, x + mSquareSize, y + mSquareSize, mPaint);
    }

    /**
     * Square i fades linearly from 0 to 255 over the frame before its peak at i * frame and back
     * to 0 over the frame after. With 250 ms frames, square 1 peaks at 250 and dt 125 gives 127.5.
     */
    float countAlpha(int i, int dt) {
        int middle = (i * mPieceTimeFrame);
        int x0 = middle - mPieceTimeFrame;
        int x1 = middle + mPieceTimeFrame;

        // Square 0's window starts below zero, so its fade-in wraps to the end of the cycle: dt
        // 900 becomes -100, giving (150 / 250) * 255 = 153.
        if (x0 < 0 && dt > x1) {
            dt -= mAnimationDuration;
        }

        if (dt < x0 || dt > x1) {
            return 0;
        }

        // Distance from the nearer window edge, so opacity rises before the peak and falls after
        // it.
        int dtFix = (dt <= middle ? dt - x0 : x1 - dt);

        return (float) dtFix / mPieceTimeFrame * 255;
    }
}
