/*
 * Runs the TV screen: onCreate binds the views and buttons, adds the video and channel-menu
 * fragments on a fresh start, then creates the controller that gets keys and touches first and a
 * timer that reloads the program guide. Guide data and channel changes travel over the bus, which
 * this activity joins in onCreate and leaves in onDestroy. While resumed, the guide is reloaded at
 * once and then on each timer tick, and its result is posted as an EPGEvent for other subscribers.
 * A separate sleep timer, set from the sleep button, stops the player service, locks the screen
 * and closes the activity when it runs out.
 */
package com.selnovel.android.pctv.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnovel.android.pctv.BusProvider;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.admin.AdminReceiver;
import com.selnovel.android.pctv.admin.DeviceAdmin;
import com.selnovel.android.pctv.event.ChangeAudioEvent;
import com.selnovel.android.pctv.event.ChannelEvent;
import com.selnovel.android.pctv.event.EPGEvent;
import com.selnovel.android.pctv.event.SleepEvent;
import com.selnovel.android.pctv.fragment.EPGFragment;
import com.selnovel.android.pctv.fragment.TVMenuFragment;
import com.selnovel.android.pctv.fragment.VideoFragment;
import com.selnovel.android.pctv.fragment.WebViewFragment;
import com.selnovel.android.pctv.model.EPGDataSet;
import com.selnovel.android.pctv.model.EPGEntry;
import com.selnovel.android.pctv.net.RequestFinishedCallback;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.request.EPGDataSetsRequest;
import com.selnovel.android.pctv.util.DialogHelper;
import com.selnovel.android.pctv.util.PCTVPreferences;
import com.selnovel.android.pctv.util.PCTVUtils;
import com.selnovel.android.pctv.util.Timer;
import com.selnovel.android.pctv.view.ScaleView;
import com.selnovel.android.pctv.widget.RPProgressBar;
import com.squareup.otto.Subscribe;

/**
 * The main screen: the video, the channel menu in the left drawer, the buttons in the right one
 * and the program guide over the video.
 */
public class TVActivity extends BaseActivity {

	ScaleView mScaleView;
	DrawerLayout mDrawerLayout;

	private RPProgressBar mProgressBar;
	private TextView mNotification;
	private View mSleepButton;

	private TVActivityController mController;
	private Timer mEPGTimer;
	private Timer mSleepTimer;
	private boolean mNotPropagateTouchEvents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mScaleView = (ScaleView) findViewById(R.id.scale_view);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mProgressBar = (RPProgressBar) findViewById(R.id.progress_bar);
		mNotification = (TextView) findViewById(R.id.notification);
		mSleepButton = findViewById(R.id.btn_sleep);
		bindButtons();

		// Only on a fresh start, so a recreated activity gets no second copy of these fragments
		// and a rotation does not count as another start for the rate prompt.
		if (savedInstanceState == null) {
			openFragment(new VideoFragment(), false, true);
			openFragment(new TVMenuFragment(), false, true, R.id.menu_fragment);
			onShowStartDialogs();
		}

		// The controller must exist before onDisplayChanged, which passes the screen size straight
		// to it.
		mController = new TVActivityController(this);
		onDisplayChanged();
		mEPGTimer = new Timer(getResources().getInteger(R.integer.epg_reload_time), new Runnable() {
			@Override
			public void run() {
				onReloadEPG();
			}
		});
		BusProvider.register(this);
	}

	private void bindButtons() {
		findViewById(R.id.btn_epg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawers();
				openTopFragment(new EPGFragment(), true, true);
			}
		});
		mSleepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes 0 while a sleep timer exists and the stored sleep time otherwise; onSleep
				// drops any running timer in both cases.
				onSleep(new SleepEvent(mSleepTimer != null ? 0 : getPreferences().getSleepTime()));
			}
		});
		findViewById(R.id.btn_audio).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A subscriber can fill the event's language during the post; the toast appears
				// only when one was set.
				ChangeAudioEvent event = new ChangeAudioEvent();
				BusProvider.post(event);
				if (event.getLanguage() != null) {
					showToast(event.getLanguage());
				}
			}
		});
	}

	/** The rate prompt after starts_to_show_rate starts, the release notes after an update. */
	void onShowStartDialogs() {
		// A stored count of -1 turns counting off, so the rate prompt stops coming; otherwise each
		// fresh start adds one, and with starts_to_show_rate at 5 the fifth start and each later
		// one shows it.
		PCTVPreferences preferences = getPreferences();
		int starts = preferences.getStarts();
		if (starts != -1) {
			preferences.setStarts(++starts);
			if (starts >= getResources().getInteger(R.integer.starts_to_show_rate)) {
				DialogHelper.showRateDialog(this, preferences);
			}
		}
		String version = getAppVersion();
		String lastVersion = preferences.getLastVersion();
		// An empty last version is treated as a first install and shows no notes; storing the
		// current version afterwards limits the notes to one showing per update.
		if (lastVersion.length() > 0 && !lastVersion.equals(version)) {
			WebViewFragment.newInstance(getString(R.string.url_release_notes)).show(getSupportFragmentManager(), WebViewFragment.TITLE);
		}
		preferences.setLastVersion(version);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Started, not only bound, so that a popup or audio-only playback outlives the screen.
		startService(new Intent(this, getPreferences().getVideoPlayerClass()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads at once so the guide is current on return, then leaves later reloads to the
		// timer, which onPause stops again.
		onReloadEPG();
		mEPGTimer.start();
	}

	@Override
	protected void onPause() {
		mEPGTimer.stop();
		// Drops any gesture the controller was following so it does not finish after the screen
		// comes back.
		mController.stopTracking();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Leaves the bus first so no event reaches the activity while it is torn down; both timers
		// are disposed so neither fires afterwards.
		BusProvider.unregister(this);
		mEPGTimer.dispose();
		if (mSleepTimer != null) {
			mSleepTimer.dispose();
		}
		super.onDestroy();
	}

	void onReloadEPG() {
		EPGDataSetsRequest request = new EPGDataSetsRequest(null);
		// This reload repeats in the background, so it shows no progress bar; on an error nothing
		// is posted and the last posted guide remains the newest.
		request.setShowProgressBar(false);
		startRequest(request, new RequestFinishedCallback<EPGDataSet[]>() {
			@Override
			public void onRequestFinished(Response<EPGDataSet[]> response) {
				if (!response.hasError()) {
					BusProvider.post(new EPGEvent(response.getData()));
				}
			}
		});
	}

	@Subscribe
	public void onChannelChanged(ChannelEvent event) {
		mDrawerLayout.closeDrawers();
		if (getPreferences().showEPGNotification()) {
			onShowEPGNotification(event);
		}
	}

	/** Shows the channel and its current programme for notification_visibility_time. */
	void onShowEPGNotification(ChannelEvent event) {
		// Starts from the event's text and adds a line with the first entry of every data set
		// whose channel id matches; with no guide loaded only the event's text is shown.
		String text = event.getContextData();
		EPGDataSet[] dataSets = getPCTVApplication().getEPGDataSet();
		if (dataSets != null) {
			for (EPGDataSet dataSet : dataSets) {
				EPGEntry[] entries = dataSet.getEntries();
				if (dataSet.getChannelId() == event.getChannelId() && entries != null && entries.length > 0) {
					text += "\n" + entries[0].getTimes() + " " + entries[0].getTitle();
				}
			}
		}
		mNotification.setText(text);
		mNotification.setVisibility(View.VISIBLE);
		// Removing the pending hide first restarts the delay, so with a 5 s visibility a change at
		// 0 s and another at 2 s stay on screen until 7 s, not 5 s.
		mNotification.removeCallbacks(mHideNotification);
		mNotification.postDelayed(mHideNotification, getResources().getInteger(R.integer.notification_visibility_time));
	}

	/**
	 * Created with the activity, so it exists before any channel event can post it.
	 */
	private final Runnable mHideNotification = new Runnable() {
		@Override
		public void run() {
			mNotification.setVisibility(View.GONE);
		}
	};

	void onSleep(SleepEvent event) {
		// Any running timer is disposed first, so at most one sleep timer runs at a time.
		if (mSleepTimer != null) {
			mSleepTimer.dispose();
			mSleepTimer = null;
		}
		// The button stays selected only while a sleep time is set.
		mSleepButton.setSelected(!event.isCancelEvent());
		if (event.isCancelEvent()) {
			showToast(R.string.sleep_cancelled);
		} else {
			mSleepTimer = new Timer(event.getTimeMillis(), new Runnable() {
				@Override
				public void run() {
					onSleepTimeout();
				}
			});
			mSleepTimer.start();
			showToast(getString(R.string.sleep_time_x, event.getTime()));
			// Locking the screen at the timeout needs the app to be an active device admin, so the
			// system's activation screen is opened when it is not.
			if (!DeviceAdmin.isAdminActive(this)) {
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, AdminReceiver.class));
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_description));
				startActivity(intent);
			}
		}
	}

	/** The end of the sleep time: playback stops, the screen is locked and this screen closes. */
	void onSleepTimeout() {
		stopService(new Intent(this, getPreferences().getVideoPlayerClass()));
		DeviceAdmin.lockNow(this);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees each key first; keys it leaves unhandled go to the normal handling.
		return mController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches go to the controller first unless a child asked for them to pass by; a touch the
		// controller takes never reaches the views.
		if (!mNotPropagateTouchEvents && mController.dispatchTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void requestNotPropagateTouchEvents(boolean bNotPropagate) {
		mNotPropagateTouchEvents = bNotPropagate;
		// Also stops tracking, so a gesture begun before the request cannot complete after it.
		mController.stopTracking();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A new configuration can change the screen size, and the controller is given the new one.
		onDisplayChanged();
	}

	private void onDisplayChanged() {
		Point size = PCTVUtils.getScreenSize(this);
		mController.onDisplayChanged(size.x, size.y);
	}

	@Override
	public void onBackPressed() {
		// Back with either drawer open only closes the drawers; it leaves the screen only when
		// both are closed.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START) || mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
			mDrawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected RPProgressBar getRPProgressBar() {
		return mProgressBar;
	}
}
