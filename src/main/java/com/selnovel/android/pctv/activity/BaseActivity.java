package com.selnovel.android.pctv.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.selnovel.android.pctv.PCTVApplication;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.net.Request;
import com.selnovel.android.pctv.net.RequestFinishedCallback;
import com.selnovel.android.pctv.net.ServerConnector;
import com.selnovel.android.pctv.util.PCTVPreferences;
import com.selnovel.android.pctv.util.RequestExecutor;
import com.selnovel.android.pctv.widget.RPProgressBar;

import java.util.HashSet;

/**
 * Base for fragment screens. It counts requests started through startRequest, so the delayed
 * progress bar appears only while at least one request that uses a progress bar is still running.
 */
public abstract class BaseActivity extends FragmentActivity implements ProgressBarHelpHandler.ProgressBarHelpHandlerDelegate {

	/** {@link PCTVApplication} field cache */
	private PCTVApplication mApplication;

	/**
	 * Handler used to show {@link RPProgressBar} during background task
	 * execution
	 * 
	 */
	private ProgressBarHelpHandler mProgressBarHelpHandler;

	/** Indicates if activity is started or not */
	private boolean mIsStarted;

	/**
	 * {@link HashSet} of running requests
	 */
	private final HashSet<Request<?, ?>> mRunningRequests = new HashSet<Request<?, ?>>();

	/**
	 * {@link HashSet} of running requests with progressbar. Used to display
	 * progressbar
	 */
	private final HashSet<Request<?, ?>> mRunningRequestsWithPBar = new HashSet<Request<?, ?>>();

	/** Delegate used by {@link RequestExecutor} */
	private RequestExecutor.RequestExecutorDelegate mRequestExecutorDelegate = new RequestExecutorDelegateImpl(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that fragments restored during it already get a non-null
		// application from getPCTVApplication, getServerConnector and getPreferences.
		mApplication = (PCTVApplication) super.getApplication();
		super.onCreate(savedInstanceState);
		// Must be built on the main looper, otherwise the handler constructor throws
		// IllegalStateException.
		mProgressBarHelpHandler = new ProgressBarHelpHandler(getMainLooper(), BaseActivity.this);
	}

	/**
	 * 
	 * @return {@link PCTVApplication} instance
	 */
	public PCTVApplication getPCTVApplication() {
		return mApplication;
	}

	/**
	 * 
	 * @return {@link ServerConnector} instance
	 */
	public ServerConnector getServerConnector() {
		return mApplication.getServerConnector();
	}

	/**
	 * 
	 * @return {@link PCTVPreferences} instance
	 */
	public PCTVPreferences getPreferences() {
		return mApplication.getPreferences();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// True only between onResume and onPause; RequestExecutor reads it through the delegate.
		mIsStarted = true;
	}

	@Override
	protected void onPause() {
		mIsStarted = false;
		super.onPause();
	}

	protected abstract RPProgressBar getRPProgressBar();

	public void openTopFragment(Fragment fragment, boolean addToBackStack, boolean replace) {
		openFragment(fragment, addToBackStack, replace, R.id.top_fragment_container);
	}

	/**
	 * Opens fragment
	 * 
	 * @param fragment
	 *            {@link Fragment}
	 * @param addToBackStack
	 *            true if is possible to back with button
	 * @param replace
	 *            true if fragment will replace almost identical fragment
	 */
	public void openFragment(Fragment fragment, boolean addToBackStack, boolean replace) {
		openFragment(fragment, addToBackStack, replace, R.id.fragment_container);
	}

	public void openFragment(Fragment fragment, boolean addToBackStack, boolean replace, int layoutId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (replace) {
			ft.replace(layoutId, fragment);
		} else {
			ft.add(layoutId, fragment);
		}

		if (addToBackStack) {
			// The back stack entry is named after the fragment's simple class name.
			ft.addToBackStack(fragment.getClass().getSimpleName());
		}
		// Plain commit throws IllegalStateException if called after the activity state has been
		// saved, so open fragments only while the activity is active.
		ft.commit();
	}

	boolean isStarted() {
		return mIsStarted;
	}

	/**
	 * Returns the live set, not a copy; RequestExecutorDelegateImpl adds and removes entries
	 * directly.
	 */
	HashSet<Request<?, ?>> getRunningRequests() {
		return mRunningRequests;
	}

	HashSet<Request<?, ?>> getRunningRequestsWithPBar() {
		return mRunningRequestsWithPBar;
	}

	/**
	 * Creates and starts request
	 * 
	 * @param request
	 *            request
	 * @param callback
	 *            callback
	 */
	public <T> void startRequest(Request<?, T> request, RequestFinishedCallback<T> callback) {
		new RequestExecutor<T>(mRequestExecutorDelegate, request, callback).start();
	}

	/**
	 * Default method used to show {@link RPProgressBar} if the request takes too
	 * long time. It calls {@link #showProgressBarDelayed(int)} with 500 ms
	 * 
	 * @see #showProgressBarDelayed(int)
	 */
	public void showProgressBarDelayed() {
		// 500 ms, so fast requests finish before the bar ever appears.
		showProgressBarDelayed(500);
	}

	/**
	 * Method used to show {@link RPProgressBar} if the request takes too long
	 * time. It sends a message to {@link #mProgressBarHelpHandler} with
	 * delay {@code time} in miliseconds
	 * 
	 * @param time
	 *            in miliseconds
	 */
	public void showProgressBarDelayed(int time) {
		mProgressBarHelpHandler.showProgressBarDelayed(time);
	}

	/**
	 * Method shows/hides {@link RPProgressBar}
	 * 
	 * @param bShow
	 *            boolean declares view visibility
	 */
	@Override
	public void showProgressBar(boolean bShow) {
		// GONE rather than INVISIBLE, so the hidden bar takes no layout space.
		getRPProgressBar().setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	public boolean isProgressBarVisible() {
		return getRPProgressBar().getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public int getRunningProgressBarRequests() {
		// The handler checks this count when a delayed show message arrives; zero means the bar
		// stays hidden.
		return mRunningRequestsWithPBar.size();
	}

	public void requestNotPropagateTouchEvents(boolean bNotPropagate) {

	}

	public void showToast(final int textId) {
		showToast(getString(textId));
	}

	public void showToast(final String text) {
		// On the main thread the toast is shown directly with LENGTH_LONG. From other threads it
		// is posted to the UI thread with LENGTH_SHORT.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG).show();
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** @return application version name */
	protected String getAppVersion() {
		// Stays empty if the package info cannot be found.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
}
