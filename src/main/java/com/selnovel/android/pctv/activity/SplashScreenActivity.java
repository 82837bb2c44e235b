package com.selnovel.android.pctv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selnovel.android.pctv.BusProvider;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.event.DataEvent;
import com.selnovel.android.pctv.fragment.SimpleServerSettingsFragment;
import com.selnovel.android.pctv.model.Config;
import com.selnovel.android.pctv.net.RequestFinishedCallback;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.request.ConfigRequest;
import com.selnovel.android.pctv.tutorial.TutorialActivity;
import com.selnovel.android.pctv.widget.RPProgressBar;

/**
 * The launcher: the splash, then the tutorial on the first start, the server setup while no
 * server answers, else the main screen.
 */
public class SplashScreenActivity extends BaseActivity {

	private static final int REQUEST_TUTORIAL = 1;

	/**
	 * Saved while the splash's step has not run yet or its server check still waits for its
	 * answer, so a splash made anew posts it again.
	 */
	private static final String STATE_SPLASH_PENDING = "splash_pending";

	private final Handler mHandler = new Handler();

	private boolean mSplashPending;

	/** True while the stored-server check waits for its answer. */
	private boolean mCheckWaiting;

	private RPProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		mProgressBar = (RPProgressBar) findViewById(R.id.progress_bar);
		mSplashPending = savedInstanceState == null || savedInstanceState.getBoolean(STATE_SPLASH_PENDING);
	}

	/** The step runs only while the splash is in front, so its fragment is never opened after the state was saved. */
	@Override
	protected void onResume() {
		super.onResume();
		if (mSplashPending) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onSplashFinished();
				}
			}, getResources().getInteger(R.integer.splash_screen_time));
		}
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_SPLASH_PENDING, mSplashPending || mCheckWaiting);
	}

	void onSplashFinished() {
		mSplashPending = false;
		if (getPreferences().isFirstStart()) {
			startActivityForResult(new Intent(this, TutorialActivity.class), REQUEST_TUTORIAL);
		} else {
			onLoadConfig();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_TUTORIAL == requestCode) {
			onLoadConfig();
		}
	}

	void onLoadConfig() {
		if (getPreferences().getServer() == null) {
			onOpenServerSettings();
		} else {
			mCheckWaiting = true;
			startRequest(new ConfigRequest(), new RequestFinishedCallback<Config>() {
				@Override
				public void onRequestFinished(Response<Config> response) {
					mCheckWaiting = false;
					if (!isStarted()) {
						// Answered while the splash is away: the step runs again when it is back.
						mSplashPending = true;
					} else if (response.hasError()) {
						showToast(R.string.err_unable_to_connect_to_device);
						onOpenServerSettings();
					} else {
						BusProvider.post(new DataEvent.ConfigDataEvent(response.getData()));
						onStartMainActivity();
					}
				}
			});
		}
	}

	void onOpenServerSettings() {
		openFragment(new SimpleServerSettingsFragment(), false, true);
	}

	public void onStartMainActivity() {
		startActivity(new Intent(this, TVActivity.class));
		finish();
	}

	@Override
	protected RPProgressBar getRPProgressBar() {
		return mProgressBar;
	}
}
