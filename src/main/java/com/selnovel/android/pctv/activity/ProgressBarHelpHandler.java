package com.selnovel.android.pctv.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Handler class for showing the progress bar of {@link BaseActivity} */
class ProgressBarHelpHandler extends Handler {

	private static final int MSG_SHOW_PBAR = 1;

	/**
	 * Interface used to execute required actions
	 * 
	 */
	public static interface ProgressBarHelpHandlerDelegate {

		public void showProgressBar(boolean show);

		public int getRunningProgressBarRequests();

	}

	private ProgressBarHelpHandlerDelegate mDelegate;

	ProgressBarHelpHandler(Looper looper, ProgressBarHelpHandlerDelegate delegate) {
		super(looper);
		// Only the main looper is accepted because the delegate changes view visibility.
		if (looper != Looper.getMainLooper()) {
			throw new IllegalStateException("Looper must be main thread looper!");
		}

		if (delegate == null) {
			throw new IllegalArgumentException("delegate is null!");
		}

		mDelegate = delegate;
	}

	@Override
	public void handleMessage(Message msg) {
		if (MSG_SHOW_PBAR == msg.what) {
			if (mDelegate != null) {
				// The count is checked again when the message arrives. If every request has
				// finished in the meantime, the late message does nothing.
				if (mDelegate.getRunningProgressBarRequests() > 0) {
					mDelegate.showProgressBar(true);
					//remove all messages of same type (could have been delivered more)
					removeMessages(MSG_SHOW_PBAR);
				}
			}
		}
	}

	public void clear() {
		removeMessages(MSG_SHOW_PBAR);
	}

	public void showProgressBarDelayed(int time) {
		if (mDelegate == null) {
			throw new IllegalStateException("Handler has been already disposed!");
		}

		//jump delay if time is zero
		if (time == 0 && mDelegate.getRunningProgressBarRequests() > 0) {
			mDelegate.showProgressBar(true);
		} else {
			sendEmptyMessageDelayed(MSG_SHOW_PBAR, time);
		}
	}

	/**
	 * After dispose, showProgressBarDelayed throws and queued messages are dropped.
	 */
	public void dispose() {
		clear();
		mDelegate = null;
	}
}
