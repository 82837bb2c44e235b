/*
 * Adapts a BaseActivity to the RequestExecutor delegate by forwarding each call to the activity's
 * connector, started flag, running-request sets or progress bar. The progress-bar set's size is
 * what the delayed-show handler checks, so a request removed before the delay ends keeps the bar
 * hidden.
 */
package com.selnovel.android.pctv.activity;

import android.content.Context;

import com.selnovel.android.pctv.net.Request;
import com.selnovel.android.pctv.net.ServerConnector;
import com.selnovel.android.pctv.util.RequestExecutor;

import java.util.HashSet;

class RequestExecutorDelegateImpl implements RequestExecutor.RequestExecutorDelegate {

	private BaseActivity mBaseActivity;

	RequestExecutorDelegateImpl(BaseActivity baseActivity) {
		mBaseActivity = baseActivity;
	}

	@Override
	public ServerConnector getConnector() {
		return mBaseActivity.getServerConnector();
	}

	@Override
	public Context getContext() {
		return mBaseActivity;
	}

	@Override
	public boolean isStarted() {
		return mBaseActivity.isStarted();
	}

	@Override
	public void addRequest(Request<?, ?> request) {
		mBaseActivity.getRunningRequests().add(request);
	}

	@Override
	public void addRequestWithPBar(Request<?, ?> request) {
		mBaseActivity.getRunningRequestsWithPBar().add(request);
	}

	@Override
	public void removeRequest(Request<?, ?> request) {
		mBaseActivity.getRunningRequests().remove(request);
	}

	@Override
	public void removeRequestWithPBar(Request<?, ?> request) {
		HashSet<Request<?, ?>> runningRequestsWithPBar = mBaseActivity.getRunningRequestsWithPBar();
		runningRequestsWithPBar.remove(request);
		// With requests A and B running, removing A leaves the bar shown and removing B hides it.
		if (runningRequestsWithPBar.size() == 0) {
			showProgressBar(false);
		}
	}

	@Override
	public void showProgressBarDelayed(int time) {
		mBaseActivity.showProgressBarDelayed(time);
	}

	@Override
	public void showProgressBar(boolean bShow) {
		mBaseActivity.showProgressBar(bShow);
	}
}
