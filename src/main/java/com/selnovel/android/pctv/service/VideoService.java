/*
 * Base for a sticky, bindable playback service that opens TV channels, external inputs and gallery
 * videos. It shows them in the caller's surface, in a popup overlay, or as audio only.
 * onChannelChanged stops playback, applies the requested window type and starts a
 * SwitchChannelExecutor. The executor's callback builds the stream URL and hands it to the
 * subclass's onStartPlayStream. Subclasses supply the player through setDisplayImpl, stopPlayer,
 * isPlaying and getVideoDetails, and the notify methods post VideoPlayerEvents on the bus.
 * mWinType and mVideoView hold the shared window state.
 */
package com.selnovel.android.pctv.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.selnovel.android.pctv.BusProvider;
import com.selnovel.android.pctv.PCTVApplication;
import com.selnovel.android.pctv.R;
import com.selnovel.android.pctv.activity.TVActivity;
import com.selnovel.android.pctv.event.ChangeAudioEvent;
import com.selnovel.android.pctv.event.ChannelEvent;
import com.selnovel.android.pctv.event.UpdatePopupViewLayoutParamsEvent;
import com.selnovel.android.pctv.event.VideoPlayerEvent;
import com.selnovel.android.pctv.model.AbsChannel;
import com.selnovel.android.pctv.model.Profile;
import com.selnovel.android.pctv.net.ServerConnector;
import com.selnovel.android.pctv.net.executor.SwitchChannelExecutor;
import com.selnovel.android.pctv.util.GSMServiceConnector;
import com.selnovel.android.pctv.util.PCTVPreferences;
import com.selnovel.android.pctv.util.PCTVUtils;
import com.selnovel.android.pctv.util.StringUtils;
import com.selnovel.android.pctv.view.SurfaceHolderCallback;
import com.selnovel.android.pctv.view.WindowManagerLayoutParams;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class VideoService extends Service {

    public static final String ACTION_STOP = "ACTION_STOP";

    public static final String TAG = "VideoService";

    /**
     * Notification id used by every startForeground call here, so each new notification replaces
     * the previous one.
     */
    final static int SERVICE_ID = 719546;

    /*Options*/
    @ChannelEvent.WinType
    private int mWinType = ChannelEvent.WIN_INTERNAL;

    /*Calling*/
    private GSMServiceConnector mGSMServiceConnector;

    /*Services*/
    private SurfaceView mVideoView;

    private ServerConnector mServerConnector;

    private PCTVPreferences mPreferences;

    /**
     * An incoming call stops playback and the service itself. The idle and call-accepted states do
     * nothing.
     */
    GSMServiceConnector.OnGSMEventListener mGSMStateListener = new GSMServiceConnector.OnGSMEventListener()
    {

        @Override
        public void onIdle()
        {
            //nothing
        }

        @Override
        public void onCall()
        {
            dispatchIncomingCall();
        }

        @Override
        public void onCallAccepted()
        {
            //nothing
        }
    };

    @Override
    public void onCreate() {
        // Registers on the bus, then loads preferences and the server connector. getProfile,
        // getCookies and channel switching all rely on these fields, so no channel can be opened
        // before onCreate has run.
        super.onCreate();
        BusProvider.register(this);
        PCTVApplication application = getPCTVApplication();
        mServerConnector = application.getServerConnector();
        mPreferences = application.getPreferences();
        mGSMServiceConnector = onCreateGSMServiceConnector();
        bindGSM();
    }

    void bindGSM(){
        mGSMServiceConnector.register();
    }

    GSMServiceConnector onCreateGSMServiceConnector(){
        return new GSMServiceConnector(this,mGSMStateListener);
    }

    WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    //START popup video
    protected SurfaceView onBuildPopupWindow() {
        // The view is added to the window first. Once its surface exists, it is set to RGBX_8888
        // and passed straight to setDisplayImpl, bypassing setDisplay's WIN_INTERNAL check.
        final SurfaceView svVideo = new SurfaceView(this);
        WindowManager.LayoutParams params = onBuildPopupLayoutParams();
        getWindowManager().addView(svVideo, params);

        svVideo.getHolder().addCallback(new SurfaceHolderCallback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                holder.setFormat(PixelFormat.RGBX_8888);
                VideoService.this.setDisplayImpl(holder);
            }
        });
        return svVideo;
    }

    @Subscribe
    public void onUpdatePopupWindowLayoutParams(UpdatePopupViewLayoutParamsEvent event) {
        // Ignored unless a popup view exists and the window type is WIN_EXTERNAL.
        if (mVideoView != null && ChannelEvent.WIN_EXTERNAL == mWinType) {
            getWindowManager().updateViewLayout(mVideoView, onBuildPopupLayoutParams());
        }
    }

    protected WindowManager.LayoutParams onBuildPopupLayoutParams() {
        return onBuildPopupLayoutParams(getPCTVApplication().getPreferences().getPopupPosition());
    }

    /**
     * The width is the popup size coefficient times the shorter screen side. The height keeps the
     * profile's height-to-width ratio, or 0.65 when no profile is set. Example: a 1080x1920 screen
     * with coefficient 0.5 gives w = 540, and a 1280x720 profile gives ratio 0.5625 and h = 303
     * after truncation.
     */
    protected WindowManager.LayoutParams onBuildPopupLayoutParams(@WindowManagerLayoutParams.WindowPosition int position) {
        PCTVPreferences preferences = getPCTVApplication().getPreferences();
        Profile profile = preferences.getProfileObject();
        Point screenSize = PCTVUtils.getScreenSize(this);
        int x = Math.min(screenSize.x, screenSize.y);
        int w = (int) (x * preferences.getPopupSizeCoefficient());
        //ratio used when no profile is set
        float ratio = 0.65f;
        if (profile != null) {
            ratio = (float) profile.getHeight() / profile.getWidth();
        }
        int h = (int) (w * ratio);
        return new WindowManagerLayoutParams(w, h, position);
    }
    //END popup video

    protected Notification onCreateNotification(@NotNull String channelName, @Nullable String context) {
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);

        // Built with no sound, vibration or light defaults and at maximum priority. The content
        // intent reopens TVActivity, and the stop action sends ACTION_STOP back to this service.
        NotificationCompat.Builder notib = new NotificationCompat.Builder(this)
                .setContentTitle(channelName)
                .setContentText(context)
                .setAutoCancel(false)
                .setContentIntent(onCreateContentIntent())
                .addAction(R.drawable.ic_menu_stop, getString(R.string.action_stop), onCreateStopPendingIntent())
                .setDefaults(0)//disable vibration,sound and light
                .setSmallIcon(R.drawable.ic_tv_status_bar)
                .setLargeIcon(bd.getBitmap())
                .setPriority(NotificationCompat.PRIORITY_MAX);

        return notib.build();
    }

    PendingIntent onCreateStopPendingIntent() {
        Intent intent = new Intent(this, this.getClass());
        intent.setAction(ACTION_STOP);
        // The request code comes from the current time, so successive calls use different codes.
        // The intent targets the concrete subclass, whose onStartCommand routes ACTION_STOP to
        // dispatchIntent.
        return PendingIntent.getService(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    PendingIntent onCreateContentIntent() {
        return PendingIntent.getActivity(this, 0, new Intent(this, TVActivity.class), PendingIntent.FLAG_ONE_SHOT);
    }

    PCTVApplication getPCTVApplication() {
        return (PCTVApplication) getApplication();
    }

    MediaPlayer onCreateMediaPlayer() {
        return new MediaPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this same service instance.
        return new VideoServiceBinder(this);
    }

    /**
     * MediaPlayer error and info codes are forwarded unchanged as bus events.
     */
    protected void onMediaPlayerError(MediaPlayer mp, int what, int extra) {
        notifyError(what, extra);
    }

    protected void onMediaPlayerInfo(MediaPlayer mp, int what, int extra) {
        notifyInfo(what, extra);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dispatchIntent(intent);
        // START_STICKY lets the system restart the service with a null intent, which
        // dispatchIntent accepts.
        return START_STICKY;
    }

    protected void dispatchIntent(Intent intent) {
        if (intent != null) {
            if (ACTION_STOP.equals(intent.getAction())) {
                // Playback, foreground state and the popup are torn down before the window type
                // falls back to WIN_INTERNAL.
                stopAndRelease();
                mWinType = ChannelEvent.WIN_INTERNAL;
            }
        }
    }

    @Nullable
    public VideoDetails setDisplay(SurfaceHolder surfaceHolder) {
        // Only WIN_INTERNAL attaches the caller's holder here; popup mode supplies its own
        // surface. Always returns null.
        if (mWinType == ChannelEvent.WIN_INTERNAL) {
            setDisplayImpl(surfaceHolder);
        }
        return null;
    }

    protected abstract VideoDetails setDisplayImpl(@Nullable SurfaceHolder surfaceHolder);

    @Subscribe
    public abstract void dispatchChannelChanged(ChannelEvent channelEvent);

    @Subscribe
    public abstract void dispatchUpdatePopupWindowLayoutParams(UpdatePopupViewLayoutParamsEvent event);

    @NotNull
    public String getProfile() {
        return mPreferences.getProfile();
    }

    protected String getCookies() {
        return mPreferences.getCookies();
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);

        if (mGSMServiceConnector != null) {
            mGSMServiceConnector.unRegister();
            mGSMServiceConnector = null;
        }

        stopAndRelease();
        super.onDestroy();
    }

    protected abstract void onStartPlayStream(@NotNull String url) throws Exception;

    abstract protected void stopPlayer();

    public abstract boolean isPlaying();

    /**
     * Returns true only when something was playing and stopPlayer ran. onSwitchChannelFinished
     * uses this to decide whether to post a stop event.
     */
    public boolean stop() {
        if (isPlaying()) {
            stopPlayer();
            return true;
        }
        return false;
    }

    @Nullable
    abstract public VideoDetails getVideoDetails();

    /**
     * The attached details can be null when the subclass reports no active playback.
     */
    protected void notifyStart(VideoDetails videoDetails) {
        VideoPlayerEvent event = new VideoPlayerEvent(VideoPlayerEvent.TYPE_START);
        event.setVideoDetails(videoDetails);
        BusProvider.post(event);
    }

    protected void notifyStop() {
        BusProvider.post(new VideoPlayerEvent(VideoPlayerEvent.TYPE_STOP));
    }

    protected void notifyError(int what, int extra) {
        VideoPlayerEvent event = new VideoPlayerEvent(VideoPlayerEvent.TYPE_ERROR);
        event.setInfoData(what, extra);
        BusProvider.post(event);
    }

    protected void notifyInfo(int what, int extra) {
        VideoPlayerEvent event = new VideoPlayerEvent(VideoPlayerEvent.TYPE_INFO);
        event.setInfoData(what, extra);
        BusProvider.post(event);
    }

    public void openChannel(long channel) {
        onChangeVideoSource(channel, false);
    }

    public void openExternalVideoInput(long type) {
        onChangeVideoSource(type, true);
    }

    public void openGalleryVideo(long id, String file) {
        String profile = getProfile();
        // The mode is the profile text before its first '.', so "hd.720" gives "hd". A profile
        // without a '.' makes indexOf return -1, and substring then throws.
        String mode = profile.substring(0, profile.indexOf('.'));
        SwitchChannelExecutor switchChannelExecutor = onCreateSwitchChannelExecutor(id, false, profile, mode, file);
        switchChannelExecutor.start();
    }

    protected void onChangeVideoSource(long data, boolean isExternalVideoInput) {
        String profile = getProfile();
        String mode = profile.substring(0, profile.indexOf('.'));
        SwitchChannelExecutor switchChannelExecutor = onCreateSwitchChannelExecutor(data, isExternalVideoInput, profile, mode, null);
        switchChannelExecutor.start();
    }

    SwitchChannelExecutor onCreateSwitchChannelExecutor(long data, boolean isExternalVideoInput, String profile, String mode, String file) {
        // The preferred language code goes into the request options. The executor's result URL
        // reaches onSwitchChannelFinished, which treats null as a failed switch.
        return new SwitchChannelExecutor(mServerConnector, new SwitchChannelExecutor.Options(data, mode, profile, isExternalVideoInput, file, getLanguageCode()), new SwitchChannelExecutor.OnSwitchChannelExecutorFinished() {
            @Override
            public void onFinished(SwitchChannelExecutor executor, String url) {
                onSwitchChannelFinished(url);
            }
        });
    }

    String getLanguageCode() {
        return getPCTVApplication().getPreferences().getPreferredLangCode();
    }

    public void onChannelChanged(ChannelEvent event) {
        // Stopping first ends the old stream before any window change or new request. An unknown
        // channel type throws only after the stop and window steps have run.
        stop();

        int winType = event.getWinType();
        // WIN_UNSPECIFIED (a plain click) or an unchanged type keeps the running window type.
        // WIN_EXTERNAL and WIN_NO_WINDOW still refresh the notification for the new channel.
        if (winType != ChannelEvent.WIN_UNSPECIFIED && mWinType != winType) {
            onWinTypeChanged(winType, event);
        } else if (ChannelEvent.WIN_EXTERNAL == mWinType || ChannelEvent.WIN_NO_WINDOW == mWinType) {
            onUpdateNotification(event);
        }

        //Open correct channel
        int type = event.getChannelType();
        long channelId = event.getChannelId();
        // Opening is asynchronous: each branch starts an executor and returns before any playback
        // begins.
        if (AbsChannel.TYPE_EXT_INPUT == type) {
            openExternalVideoInput(channelId);
        } else if (AbsChannel.TYPE_TV_CHANNEL == type) {
            openChannel(channelId);
        } else if (AbsChannel.TYPE_VIDEO == type) {
            openGalleryVideo(channelId, event.getContextData());
        } else {
            throw new IllegalStateException("Not implemented type!");
        }
    }

    protected void onUpdateNotification(ChannelEvent event) {
        // In WIN_NO_WINDOW the notification text marks audio-only mode. Otherwise the text is null
        // and only the channel name shows.
        Notification notification = onCreateNotification(event.getContextData(), mWinType == ChannelEvent.WIN_NO_WINDOW ? getString(R.string.action_audio_only) : null);
        startForeground(notification);
    }

    public void onWinTypeChanged(int newType, ChannelEvent event) {
        setWinType(newType);
        // WIN_EXTERNAL builds the popup only if none exists. WIN_NO_WINDOW drops the popup and
        // detaches the display. WIN_INTERNAL drops the popup and leaves foreground. The new type
        // is stored before any of these run, including the throwing branch.
        if (ChannelEvent.WIN_EXTERNAL == newType) {
            if (mVideoView == null) {
                mVideoView = onBuildPopupWindow();
                startForeground(onCreateNotification(event.getContextData(), null));
            }
        } else if (ChannelEvent.WIN_NO_WINDOW == newType) {
            releasePopupVideoView();
            startForeground(onCreateNotification(event.getContextData(), getString(R.string.action_audio_only)));
            setDisplayImpl(null);
        } else if (ChannelEvent.WIN_INTERNAL == newType) {
            releasePopupVideoView();
            stopForeground();
        } else {
            throw new UnsupportedOperationException("Not supported winType:" + newType);
        }
    }

    protected void releasePopupVideoView() {
        // A second call does nothing, because the field is nulled after removal.
        if (mVideoView != null) {
            getWindowManager().removeView(mVideoView);
            mVideoView = null;
        }
    }

    protected void onSwitchChannelFinished(@Nullable String url) {
        // A null url and any failure while stopping or starting are both reported as
        // ERR_WHAT_UNABLE_TO_SWITCH_CHANNEL, EXTRA_IGNORE.
        if (url != null) {
            String streamUrl = buildUrl(mPreferences.getServer(), url, mPreferences.getCookies());

            try {
                // notifyStop is posted only when a stream was actually stopped.
                if (stop()) {
                    notifyStop();
                }
                onStartPlayStream(streamUrl);
            } catch (Throwable e) {
                e.printStackTrace();
                notifyError(VideoPlayerEvent.ERR_WHAT_UNABLE_TO_SWITCH_CHANNEL, VideoPlayerEvent.EXTRA_IGNORE);
            }
        } else {
            notifyError(VideoPlayerEvent.ERR_WHAT_UNABLE_TO_SWITCH_CHANNEL, VideoPlayerEvent.EXTRA_IGNORE);
        }
    }

    /**
     * With a sessionId cookie, the URL comes from the basic-auth builder. With no cookies or no
     * sessionId, server and path are joined exactly as given, with no separator added.
     */
    protected String buildUrl(String urlServer, String urlPath, String cookies) {
        if (cookies != null) {
            String sessionId = StringUtils.getCookieValue("sessionId", cookies);
            if (sessionId != null) {
                return StringUtils.buildServerUrlBasicAuth(urlServer, urlPath, sessionId);
            }
        }
        return urlServer + urlPath;
    }

    @ChannelEvent.WinType
    public int getWinType() {
        return mWinType;
    }

    protected void setWinType(@ChannelEvent.WinType int type) {
        mWinType = type;
    }

    protected void startForeground(Notification notification) {
        startForeground(SERVICE_ID, notification);
    }

    protected void stopForeground() {
        stopForeground(true);
    }

    /**
     * Stops playback, leaves the foreground and removes the popup. mWinType is left as it was.
     */
    public void stopAndRelease() {
        stop();
        stopForeground();
        releasePopupVideoView();
    }

    protected void dispatchIncomingCall() {
        //stop audio playing
        stopAndRelease();
        stopService(new Intent(this, getClass()));
    }

    protected void onIncomingCall() {
        stopAndRelease();
    }

    public abstract void onChangeAudioChannel(ChangeAudioEvent event);
}
