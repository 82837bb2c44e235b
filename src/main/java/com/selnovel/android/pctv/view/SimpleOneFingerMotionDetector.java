/*
 * Turns one-finger vertical drags into unit steps. A gesture counts only if it starts between minX
 * and maxX, and it is dropped once the finger drifts sideways by more than maxIgnoreX. Each
 * vertical run longer than stepPixels reports UP or DOWN to the listener and restarts the
 * measuring from that point. Coordinates are raw screen pixels, and the caller passes each
 * MotionEvent to onTouchEvent.
 */
package com.selnovel.android.pctv.view;

import android.support.annotation.IntDef;
import android.view.MotionEvent;

public class SimpleOneFingerMotionDetector
{
    private SimpleOneFingerMotionDetectorListener mSimpleOneFingerMotionDetectorListener;
    private int mStepPixels;

    private int mStartY;
    private boolean mTracking = false;

    private int mMinX;
    private int mMaxX;
    private int mStartX;
    private int mMaxIgnoreX = 50;

    public static final int  UP = 1;
    public static final int  DOWN = -1;
    @IntDef({UP, DOWN})
    public @interface Direction {}

    public interface SimpleOneFingerMotionDetectorListener{
        public void onStepChanged(SimpleOneFingerMotionDetector sender, @Direction int steps);
    }

    public SimpleOneFingerMotionDetector(){
        // Passes validation but never fires: x must lie within MIN_VALUE..MIN_VALUE+1 and a step
        // needs more than Integer.MAX_VALUE pixels, so nothing is reported until setRange.
        this(Integer.MAX_VALUE, Integer.MIN_VALUE, -Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public SimpleOneFingerMotionDetector(int stepPixels, int minX, int maxX, int maxIgnoreX){
        if(stepPixels < 1){
            throw new IllegalArgumentException("stepPixels must be at least 1, current:" + stepPixels);
        }

        if(maxX <= minX){
            throw new IllegalArgumentException("Min must be lower than Max!\n" + String.format("MinX:%s MaxX:%s",minX, maxX));
        }

        this.mMinX = minX;
        this.mMaxX = maxX;
        this.mMaxIgnoreX = maxIgnoreX;
        this.mStepPixels = stepPixels;
    }


    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getRawY();
        float x = ev.getRawX();
        switch (ev.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                mStartY = (int) y;
                mStartX = (int) x;
                // Inclusive at both ends; a gesture that starts outside never tracks, even if it
                // later enters the range.
                mTracking = mMinX <= x && x <= mMaxX;
                break;
            case MotionEvent.ACTION_UP:
                mTracking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drift is measured from the down point, not from the last step, and once it is
                // exceeded tracking stays off until the next down.
                if(Math.abs(x - mStartX) > mMaxIgnoreX){
                    mTracking = false;
                }

                if (mTracking) {
                    float diff = (mStartY - y);
                    // A finger moving up lowers y, so the difference is positive and signum gives
                    // UP (1); with stepPixels 30, a 31 pixel move fires once, and one event
                    // reports at most one step however far it moved.
                    if(Math.abs(diff) > mStepPixels){
                        onStepChanged((int) Math.signum(diff));
                        mStartY = (int) y;
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    public void onStepChanged(@Direction int steps){
        if(mSimpleOneFingerMotionDetectorListener != null){
            mSimpleOneFingerMotionDetectorListener.onStepChanged(this, steps);
        }
    }

    public void setSimpleOneFingerMotionDetectorListener(SimpleOneFingerMotionDetectorListener listener){
        mSimpleOneFingerMotionDetectorListener = listener;
    }

    public int getMinX() {
        return mMinX;
    }

    public int getMaxX() {
        return mMaxX;
    }

    public int getStepPixels() {
        return mStepPixels;
    }

    public void setRange(int stepPixels, int minX, int maxX, int maxIgnoreX) {
        // Cancels the gesture in progress, so the new limits apply from the next down.
        mTracking = false;
        mStepPixels = stepPixels;
        mMinX = minX;
        mMaxIgnoreX = maxIgnoreX;
        mMaxX = maxX;
    }

    public void stopTracking(){
        mTracking = false;
    }
}
