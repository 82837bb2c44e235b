/*
 * Holds a sleep timeout in minutes, where zero or less means cancel; 30 gives 1,800,000
 * milliseconds.
 */
package com.selnovel.android.pctv.event;

public class SleepEvent {

    private int mTime;

    public SleepEvent(int timeOut) {
        mTime = timeOut;
    }

    public int getTime() {
        return mTime;
    }

    public int getTimeMillis() {
        return mTime * 60000;
    }

    public boolean isCancelEvent() {
        return mTime <= 0;
    }
}
