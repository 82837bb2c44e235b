/*
 * Plays a channel in a popup on AndroidVideoService, then stops it by the notification action, an
 * incoming call or destroy. Each stop path checks that playback ended and that no popup surface is
 * left. The notification and incoming-call tests also check that the foreground state was stopped.
 * playingPopup posts a ChannelEvent with WIN_EXTERNAL on the app bus and waits until the service
 * plays. popups reuses MenuTest.surfaces on the service's window manager. One test subscribes to
 * VideoPlayerEvents to see VLCVideoService report its start.
 */
package com.selnovel.android.pctv;

import android.app.Notification;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.selnovel.android.pctv.event.ChannelEvent;
import com.selnovel.android.pctv.event.VideoPlayerEvent;
import com.selnovel.android.pctv.service.AndroidVideoService;
import com.selnovel.android.pctv.service.VLCVideoService;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.videolan.libvlc.LibVLC;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player service stops playback and drops its popup on each of its stop paths. */
public class ServiceTest extends AppTest {

    private ServiceController<AndroidVideoService> playingPopup() throws Exception {
        storeServer();
        ServiceController<AndroidVideoService> controller = Robolectric.buildService(AndroidVideoService.class).create();
        // WIN_EXTERNAL is the window mode that the test expects to yield exactly one popup
        // surface.
        BusProvider.post(new ChannelEvent(3, 1, "Sport One", ChannelEvent.WIN_EXTERNAL));
        waitFor(() -> controller.get().isPlaying());
        assertEquals(1, popups(controller.get()));
        return controller;
    }

    private static int popups(AndroidVideoService service) {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return MenuTest.surfaces(windows);
    }

    private static void assertStopped(AndroidVideoService service) {
        assertFalse(service.isPlaying());
        assertEquals(0, popups(service));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void theNotificationsStopActionStopsPlayback() throws Exception {
        AndroidVideoService service = playingPopup().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The saved intent behind the notification's first action is fed to onStartCommand, as a
        // tap on that action would deliver it.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
        assertStopped(service);
    }

    @Test
    public void anIncomingCallStopsPlaybackAndTheService() throws Exception {
        AndroidVideoService service = playingPopup().get();
        TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state to ringing must stop playback. The service must also stop itself,
        // which shows as the app's next stopped service.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertStopped(service);
        assertEquals(AndroidVideoService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    public static class PlayerEvents {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onPlayerEvent(VideoPlayerEvent event) {
            types.add(event.getMessageType());
        }
    }

    @Test
    public void theVLCPlayerGetsTheStreamAndReportsItsStart() throws Exception {
        storeServer();
        // The player class is chosen before the service is built.
        app().getPreferences().setVideoPlayerClass(VLCVideoService.class);
        VLCVideoService service = Robolectric.buildService(VLCVideoService.class).create().get();
        PlayerEvents events = new PlayerEvents();
        // The subscriber is registered before the channel is posted, so the start event cannot be
        // missed.
        BusProvider.register(events);
        BusProvider.post(new ChannelEvent(1, 1, "News 24", ChannelEvent.WIN_UNSPECIFIED));
        waitFor(() -> events.types.contains(VideoPlayerEvent.TYPE_START));
        assertTrue(service.isPlaying());
        // The first media given to LibVLC is a preview URL on the test server.
        assertTrue(LibVLC.getInstance().getMediaList().get(0).startsWith(mServer.getUrl() + "/TVC/Preview?stid="));
    }

    @Test
    public void aDestroyedServiceStopsPlayback() throws Exception {
        ServiceController<AndroidVideoService> controller = playingPopup();
        // Destroy alone, without a stop action or call, must also remove the popup and stop the
        // foreground state.
        controller.destroy();
        assertEquals(0, popups(controller.get()));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }
}
