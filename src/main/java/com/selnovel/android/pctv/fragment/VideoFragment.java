/*
 * Shows video on a SurfaceView and hands its holder to a video service that this fragment binds.
 * When the surface is created, the holder callback binds the service class named in preferences,
 * and onServiceConnected passes the service to setVideoService, which gives it the surface as its
 * display. Bus events toggle the activity's progress bar, resize the surface to keep the video's
 * aspect ratio, and hand the holder over again on channel changes. The fragment only receives
 * these events between onResume and onPause. The service is unbound in onStop, and its reference
 * is cleared in onDestroy.
 */
package com.selnovel.android.pctv.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selnovel.android.pctv.BusProvider;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.event.ChannelEvent;
import com.selnovel.android.pctv.event.SetSurfaceHolderSizeEvent;
import com.selnovel.android.pctv.event.VideoPlayerEvent;
import com.selnovel.android.pctv.model.Profile;
import com.selnovel.android.pctv.service.VideoDetails;
import com.selnovel.android.pctv.service.VideoService;
import com.selnovel.android.pctv.service.VideoServiceBinder;
import com.selnovel.android.pctv.util.PCTVUtils;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.Nullable;

public class VideoFragment extends BaseFragment
{
	/**
	 * Filled by ButterKnife.inject in onCreateView, and null before that, so every method that
	 * reads it needs the view to exist.
	 */
	@InjectView(R.id.surfaceView) SurfaceView mSurfaceView;

	/**
	 * Null until onServiceConnected runs; onConfigurationChanged and onChannelChanged check it
	 * before use.
	 */
	private VideoService mVideoService;

	/**
	 * Set as soon as the bind is requested, not when the connection arrives, so unbindService also
	 * releases a bind that is still pending.
	 */
	private boolean mBound;

	private ViewGroup mRootView;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_video, container, false);
		// Has to run before onViewCreated, because initSurface reads mSurfaceView.
		ButterKnife.inject(this, mRootView);
		return mRootView;
	}

	@Override public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Once a view: the callback binds the service each time the surface is created.
		initSurface();
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		setVideoService(null);
	}

	private void initSurface()
	{
		SurfaceHolder holder = mSurfaceView.getHolder();
		// A 32-bit format without alpha; onSetSurfaceHolderSize sets it again after changing the
		// buffer size.
		holder.setFormat(PixelFormat.RGBX_8888);
		holder.addCallback(new SurfaceHolder.Callback()
		{
			@Override public void surfaceCreated(SurfaceHolder holder)
			{
				// Binding only once the surface exists means setVideoService always has a live
				// holder to pass as the display.
				bindService();
			}

			@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{

			}

			@Override public void surfaceDestroyed(SurfaceHolder holder)
			{

			}
		});
	}

	@Subscribe
	public void onSetSurfaceHolderSize(SetSurfaceHolderSizeEvent event)
	{
		// Fixes the buffer size to the event's dimensions, then lays the view out with the same
		// numbers, unless a profile overrides them in resizeVideo.
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.setFixedSize(event.width, event.height);
		holder.setFormat(PixelFormat.RGBX_8888);
		resizeVideo(event.width, event.height, mSurfaceView.getContext());
	}

	@Override public void onStart()
	{
		super.onStart();
	}

	@Override public void onResume()
	{
		super.onResume();
		// Paired with unregister in onPause, so bus events that arrive while the fragment is
		// paused are not delivered here.
		BusProvider.register(this);
	}

	@Override public void onPause()
	{
		BusProvider.unregister(this);
		super.onPause();
	}

	@Override public void onStop()
	{
		super.onStop();
		// The next surfaceCreated binds again.
		unbindService();
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mVideoService != null)
		{
			// The screen size may have changed, so the last details reported by the service are
			// fitted again.
			resizeVideo(mVideoService.getVideoDetails());
		}
	}

	private void bindService()
	{
		// BIND_AUTO_CREATE starts the service if it is not running; the class comes from
		// preferences, so the player implementation can change between binds.
		getBaseActivity().bindService(new Intent(getBaseActivity(), getPreferences().getVideoPlayerClass()), mServiceConnection, Context.BIND_AUTO_CREATE);
		mBound = true;
	}

	private void unbindService()
	{
		if (mBound)
		{
			getBaseActivity().unbindService(mServiceConnection);
			mBound = false;
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Assumes the bound service returns a VideoServiceBinder; any other binder throws
			// ClassCastException.
			VideoServiceBinder binder = (VideoServiceBinder)service;
			VideoService videoService = binder.getService();
			setVideoService(videoService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
	};

	private void resizeVideo(VideoDetails details)
	{
		FragmentActivity activity = getActivity();
		// Does nothing when the service has reported no details yet or the fragment is detached.
		if (details != null && activity != null)
		{
			resizeVideo(details.videoWidth, details.videoHeight, activity);
		}
	}

	/**
	 * Fits the video into the screen without distortion. Example: screen 1920x1080 and video
	 * 720x576 give an aspect ratio of 1.25, so the height is 1920/1.25 = 1536. That is more than
	 * 1080, so the result is 1350x1080.
	 */
	void resizeVideo(int videoWidth, int videoHeight, Context context)
	{
		Profile profile = getProfile();
		if (profile != null)
		{ //profile dimensions take precedence over the reported ones
			videoWidth = profile.getWidth();
			videoHeight = profile.getHeight();
		}
		Point size = PCTVUtils.getScreenSize(context);
		int screenWidth = size.x;
		int screenHeight = size.y;

		// Math.max keeps a height of 0 from dividing by zero. A width of 0 gives a ratio of 0, so
		// the computed height is infinite and the fallback yields width 0 at full screen height.
		float aspectRatio = (float)videoWidth / Math.max(1, videoHeight);

		//fit to screen width, fall back to screen height if too tall
		int targetWidth = screenWidth;
		int targetHeight = (int)(screenWidth / aspectRatio);

		if (targetHeight > screenHeight)
		{
			targetHeight = screenHeight;
			targetWidth = (int)(screenHeight * aspectRatio);
		}

		// Changes the existing layout params in place; requestLayout makes the new size take
		// effect.
		ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
		layoutParams.width = targetWidth;
		layoutParams.height = targetHeight;
		mSurfaceView.requestLayout();
	}

	@Nullable
	private Profile getProfile()
	{
		// May be null, and then resizeVideo uses the reported dimensions.
		return getPreferences().getProfileObject();
	}

	@Subscribe
	public void onVideoPlayerEvent(VideoPlayerEvent event)
	{
		int type = event.getMessageType();
		// Every message type except TYPE_STOP hides the progress bar. TYPE_START also resizes to the
		// reported details, and TYPE_ERROR shows the translated error.
		if (VideoPlayerEvent.TYPE_STOP != type)
		{
			showProgressBar(false);
		}

		if (VideoPlayerEvent.TYPE_START == type)
		{
			resizeVideo(event.getVideoDetails());
		}
		else if (VideoPlayerEvent.TYPE_ERROR == type)
		{
			showToast(event.getErrorTranslated());
		}
	}

	@Subscribe
	public void onChannelChanged(ChannelEvent event)
	{
		// Shown on every channel change. It stays up until a player event of a type other than
		// TYPE_STOP arrives.
		showProgressBar(true);
		int winType = event.getWinType();
		// The surface is handed over again only for WIN_INTERNAL, and only while a service is
		// connected.
		if (ChannelEvent.WIN_INTERNAL == winType && mVideoService != null)
		{
			mVideoService.setDisplay(mSurfaceView.getHolder());
		}
	}

	/**
	 * Casts mSurfaceView to VideoView, so the layout must inflate a VideoView for this to work.
	 */
	private void addController()
	{
		MediaController mediaController = new MediaController(getActivity());
		mediaController.setEnabled(true);
		((VideoView)mSurfaceView).setMediaController(mediaController);
		mediaController.setAnchorView(mSurfaceView);
		mediaController.setMediaPlayer((VideoView)mSurfaceView);
		mediaController.show();
	}

	/**
	 * Passing null only drops the reference; the previous service is not told to release the
	 * display.
	 */
	void setVideoService(VideoService videoService)
	{
		this.mVideoService = videoService;
		if (videoService != null)
		{
			// Gives the service the surface holder to draw into.
			videoService.setDisplay(mSurfaceView.getHolder());
		}
	}

}
