/*
 * Runs an action again and again on the main thread, every timeout milliseconds. start posts a
 * delayed message, and the handler posts it again before each run, so the cycle goes on until stop
 * or dispose. The pending state lives only in the handler's queue. After dispose, start, stop,
 * isStarted and dispose throw IllegalStateException, while the two getters still answer.
 */
package com.selnovel.android.pctv.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.jetbrains.annotations.NotNull;

public class Timer
{

    private static final int MSG = 15;
    private Runnable mAction;
    private Handler mHandler;
    private int mTimeout;
    private long mStarted;

    public Timer(int timeout, @NotNull Runnable action)
    {
        mTimeout = timeout;
        mAction = action;
        mHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (MSG == msg.what)
                {
                    // Armed again before the action, so that the action can stop or dispose its timer.
                    start();
                    mAction.run();
                }
            }
        };
    }

    public void start()
    {
        checkDisposed();
        // Each re-arm before a tick also updates this, so getStartTime reports when the latest
        // cycle began.
        mStarted = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(MSG, mTimeout);
    }

    public void stop()
    {
        checkDisposed();
        mHandler.removeMessages(MSG);
    }

    /**
     * True only while a tick message is queued, so it is false between stop and the next start.
     */
    public boolean isStarted()
    {
        checkDisposed();
        return mHandler.hasMessages(MSG);
    }

    public void dispose()
    {
        stop();
        mAction = null;
        mHandler = null;
    }

    private void checkDisposed()
    {
        if (mHandler == null && mAction == null)
        {
            throw new IllegalStateException("Timer is disposed!");
        }
    }

    public int getTimeout()
    {
        return mTimeout;
    }

    public long getStartTime()
    {
        return mStarted;
    }
}
