/*
 * Recognizes a double tap made with two fingers from the raw touch events fed to onTouchEvent, and
 * calls onTwoFingerDoubleTap when it finds one. Between gestures it keeps only whether the current
 * gesture had two fingers and when the last two-finger tap ended.
 */
package com.selnovel.android.pctv.view;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects two taps made with two fingers, the second one starting within the double tap time
 * after the first one ended.
 */
public abstract class SimpleTwoFingerDoubleTapDetector {

    private boolean mTwoFingers;

    private long mLastTapUpTime = -1;

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTwoFingers = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // True only when the second finger goes down; a third finger makes it false again.
                mTwoFingers = event.getPointerCount() == 2;
                break;
            case MotionEvent.ACTION_UP:
                if (!mTwoFingers) {
                    // A one-finger gesture breaks the sequence, so the next two-finger tap counts
                    // as a first tap.
                    mLastTapUpTime = -1;
                } else if (mLastTapUpTime != -1 && event.getDownTime() - mLastTapUpTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    mLastTapUpTime = -1;
                    onTwoFingerDoubleTap();
                    return true;
                } else {
                    // Stores this tap as a first tap for the next gesture to match.
                    mLastTapUpTime = event.getEventTime();
                }
                break;
        }
        return false;
    }

    public abstract void onTwoFingerDoubleTap();
}
