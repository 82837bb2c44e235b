/*
 * Checks the main screen's channel menu. It covers which names the menu lists for each stored list
 * and input setting, what the mode button switches to, what a click or long-click plays, and how a
 * PIN login's session reaches the player URL. A media-info provider installed before each test
 * records every data source the device player is asked to play. Tests compare mPlayed with URLs
 * built by streamUrl, in order. surfaces counts SurfaceViews in a window manager and is also used
 * by ServiceTest to count popups.
 */
package com.selnovel.android.pctv;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovel.android.pctv.activity.TVActivity;
import com.selnovel.android.pctv.event.VideoPlayerEvent;
import com.selnovel.android.pctv.model.AbsChannel;
import com.selnovel.android.pctv.net.request.PreviewRequest;
import com.selnovel.android.pctv.net.request.ProfilesRequest;
import com.selnovel.android.pctv.service.AndroidVideoService;
import com.selnovel.android.pctv.service.VLCVideoService;
import com.selnovel.android.pctv.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel menu, the gallery, watching and the long-click dialog, from the main screen. */
public class MenuTest extends AppTest {

    /** What the device's player was asked to play. */
    private final List<DataSource> mPlayed = new ArrayList<>();

    @Before
    public void player() {
        // Robolectric asks this provider once per data source the player is given. Appending each
        // one makes mPlayed.size() the number of playback requests so far.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mPlayed.add(source);
            // A 1000 ms duration with no preparation delay lets playback proceed at once.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private static String[] names(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Every adapter item is cast to AbsChannel, so this only suits menus that list
            // channels, inputs or videos as AbsChannel.
            names[i] = ((AbsChannel) list.getAdapter().getItem(i)).getChannelName();
        }
        return names;
    }

    private static String secondLine(ListView list, int position) {
        // A fresh row is built for the position. Null means text2 is hidden, so the row shows no
        // second line.
        TextView text = list.getAdapter().getView(position, null, list).findViewById(R.id.text2);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private String streamUrl(String source) {
        int code = PreviewRequest.CODE;
        // Both stid and nix carry PreviewRequest.CODE. For example, "channel=2" gives the server
        // URL plus
        // "/TVC/Preview?stid=_pctv_<CODE>&nix=<CODE>&channel=2&mode=m2ts&profile=m2ts.500k.MR&lang=eng&resume=0".
        return mServer.getUrl() + "/TVC/Preview?stid=_pctv_" + code + "&nix=" + code + "&" + source
                + "&mode=m2ts&profile=m2ts.500k.MR&lang=eng&resume=0";
    }

    @Test
    public void theMenuListsTheChosenChannelsThenTheInputsWithTheCurrentProgramme() throws Exception {
        ListView list = TVActivityTest.menu(main());
        // The default list shows all four channels in alphabetical order.
        assertArrayEquals(new String[]{"Arts", "Cartoons", "News 24", "Sport One"}, names(list));
        // The second line appears once the current programme is known. Row 0 ends with one of two
        // titles, depending on which is on now.
        waitFor(() -> secondLine(list, 0) != null);
        assertTrue(secondLine(list, 0).endsWith(" Gallery walk") || secondLine(list, 0).endsWith(" Opera hour"));
        assertNull(secondLine(list, 1));

        // List 7 holds two channels, and with external inputs shown, Composite and HDMI 1 follow
        // them.
        app().getPreferences().setChannelListId(7);
        app().getPreferences().setShowExtInputs(true);
        ListView favourites = TVActivityTest.menu(Robolectric.buildActivity(TVActivity.class).setup().get());
        assertArrayEquals(new String[]{"News 24", "Sport One", "Composite", "HDMI 1"}, names(favourites));

        // For the unknown list 99, the menu falls back to all four channels and the stored id is
        // reset to 0.
        app().getPreferences().setChannelListId(99);
        app().getPreferences().setShowExtInputs(false);
        ListView all = TVActivityTest.menu(Robolectric.buildActivity(TVActivity.class).setup().get());
        waitFor(() -> all.getAdapter().getCount() == 4);
        assertEquals(0, app().getPreferences().getChannelListId());

        // The missing list's 404 that comes after the screen was closed changes nothing.
        app().getPreferences().setChannelListId(99);
        PausedExecutorService background = new PausedExecutorService();
        // The paused executor holds the 404 until the activity has been destroyed.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.buildActivity(TVActivity.class).setup().pause().stop().destroy();
        background.runAll();
        waitFor(() -> true);
        // Unlike the case above, an answer arriving after destroy leaves the stored id at 99.
        assertEquals(99, app().getPreferences().getChannelListId());
    }

    @Test
    public void theModeButtonSwitchesToTheRecordedVideosAndBack() throws Exception {
        TVActivity activity = main();
        ListView list = TVActivityTest.menu(activity);
        View mode = activity.findViewById(R.id.btn_mode);
        // The mode button switches the menu to the two recorded videos, and a second press
        // switches back to four channels.
        mode.performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertArrayEquals(new String[]{"Evening news", "A concert"}, names(list));
        String description = secondLine(list, 1);
        // The description starts with the recording-date label, its placeholder emptied and
        // trimmed, and ends with the size label filled with "1.95 GiB".
        assertTrue(description, description.startsWith(activity.getString(R.string.recording_date_x, "").trim()));
        assertTrue(description, description.endsWith(activity.getString(R.string.size_x, "1.95 GiB")));
        mode.performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void aClickPlaysTheChannelInputOrVideoOnThePlayerService() throws Exception {
        app().getPreferences().setShowExtInputs(true);
        TVActivity activity = main();
        // The stored profile is the first name the server lists for "m2ts". The URL check below
        // then expects it to be m2ts.500k.MR.
        app().getPreferences().setProfile(app().getServerConnector().sendRequest(new ProfilesRequest("m2ts")).getData()[0]);
        // The player service has to exist for the click to reach a player.
        Robolectric.buildService(AndroidVideoService.class).create();
        ListView list = TVActivityTest.menu(activity);
        // Six rows: four channels, then two inputs.
        waitFor(() -> list.getAdapter().getCount() == 6);
        TVActivityTest.click(list, 0);
        waitFor(() -> mPlayed.size() == 1);
        assertEquals(DataSource.toDataSource(streamUrl("channel=2")), mPlayed.get(0));
        View surface = activity.findViewById(R.id.surfaceView);
        // After playback starts, the surface is sized to 320 by 180.
        waitFor(() -> surface.getLayoutParams().width == 320 && surface.getLayoutParams().height == 180);

        // Row 5, the second input, plays as avinput=1.
        TVActivityTest.click(list, 5);
        waitFor(() -> mPlayed.size() == 2);
        assertEquals(DataSource.toDataSource(streamUrl("avinput=1")), mPlayed.get(1));

        activity.findViewById(R.id.btn_mode).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        TVActivityTest.click(list, 0);
        waitFor(() -> mPlayed.size() == 3);
        // The recording's path is URL-encoded: "/" becomes %2F and the space becomes %20.
        assertEquals(DataSource.toDataSource(streamUrl("galleryid=101&file=rec%2Fevening%20news.ts")), mPlayed.get(2));

        // With this profile, the next recording fails to play. The toast must show exactly the
        // text translateError builds for that pair of codes.
        app().getPreferences().setProfile("m2ts.9M.XX");
        TVActivityTest.click(list, 1);
        String error = VideoPlayerEvent.translateError(-9001, -1);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void afterAPinLoginThePlayerGetsTheSessionAsBasicAuth() throws Exception {
        startServer(data -> data.addProperty("pin", "1234"));
        // A login with the right PIN answers with a Set-Cookie header. The header is stored both
        // in preferences and in the connector.
        String cookie = app().getServerConnector().sendRequest(new com.selnovel.android.pctv.net.request.LoginRequest(mServer.getUrl(), "1234")).getResponseHeader("Set-Cookie");
        app().getPreferences().setCookies(cookie);
        app().getServerConnector().setCookies(cookie);
        TVActivity activity = main();
        Robolectric.buildService(AndroidVideoService.class).create();
        TVActivityTest.click(TVActivityTest.menu(activity), 0);
        waitFor(() -> mPlayed.size() == 1);
        String session = StringUtils.getCookieValue("sessionId", cookie);
        // The expected URL carries the session as basic-auth user info, "sessionId:<value>@", and
        // has /basicauth inserted before /TVC/.
        String url = streamUrl("channel=2").replace("http://", "http://sessionId:" + session + "@").replace("/TVC/", "/basicauth/TVC/");
        assertEquals(DataSource.toDataSource(url), mPlayed.get(0));
    }

    /** The popup windows: the video surfaces the window manager shows. */
    static int surfaces(ShadowWindowManagerImpl windows) {
        int count = 0;
        for (View view : windows.getViews()) {
            // Only SurfaceViews count, so other views the window manager holds do not.
            count += view instanceof SurfaceView ? 1 : 0;
        }
        return count;
    }

    private void longClick(TVActivity activity, int position, String entry) {
        ListView list = TVActivityTest.menu(activity);
        // The listener is called directly with no row view, using the position as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Every dialog item whose text equals entry is checked. If none matches, nothing is
            // checked before the positive button is pressed.
            if (entry.equals(items.getItemAtPosition(i))) {
                items.setItemChecked(i, true);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the chosen action finish before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The External player's chooser URL, whose stream the server gives. */
    private String externalPlayer(TVActivity activity, int position) throws Exception {
        longClick(activity, position, activity.getString(R.string.external_player));
        // The action must start a chooser whose wrapped intent's data is the stream URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String url = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString();
        try (InputStream stream = new URL(url).openStream()) {
            // Opening the URL and reading the first byte shows that the server serves the stream
            // there, not just that the URL looks right.
            assertEquals(0x47, stream.read());
        }
        return url;
    }

    @Test
    public void theLongClickDialogPlaysInAPopupAsAudioOrInAnExternalPlayer() throws Exception {
        app().getPreferences().setShowExtInputs(true);
        TVActivity activity = main();
        // The waitFor makes sure all six rows are there before positions 0 and 5 are long-clicked.
        waitFor(() -> TVActivityTest.menu(activity).getAdapter().getCount() == 6);
        assertEquals(streamUrl("channel=2"), externalPlayer(activity, 0));
        assertEquals(streamUrl("avinput=1"), externalPlayer(activity, 5));
        Service service = Robolectric.buildService(AndroidVideoService.class).create().get();
        // The service's window manager holds the popup surfaces, so it is used for counting.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(android.content.Context.WINDOW_SERVICE));
        // The popup action adds one video surface and puts the service in the foreground with a
        // notification.
        longClick(activity, 0, activity.getString(R.string.action_popup));
        assertEquals(1, surfaces(windows));
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Audio only on row 2 removes the surface, and the notification text becomes the
        // audio-only label.
        longClick(activity, 2, activity.getString(R.string.action_audio_only));
        assertEquals(0, surfaces(windows));
        assertEquals(activity.getString(R.string.action_audio_only),
                shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
        // A plain click keeps playing audio only.
        TVActivityTest.click(TVActivityTest.menu(activity), 0);
        // The title follows the newly clicked channel, while the audio-only text stays.
        assertEquals("Arts", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        assertEquals(activity.getString(R.string.action_audio_only),
                shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));

        activity.findViewById(R.id.btn_mode).performClick();
        waitFor(() -> TVActivityTest.menu(activity).getAdapter().getCount() == 2);
        assertEquals(streamUrl("galleryid=101&file=rec%2Fevening%20news.ts"), externalPlayer(activity, 0));

        // With the VLC service chosen, the dialog offers three entries, and none of them is audio
        // only.
        app().getPreferences().setVideoPlayerClass(VLCVideoService.class);
        TVActivityTest.menu(activity).getOnItemLongClickListener().onItemLongClick(TVActivityTest.menu(activity), null, 0, 0);
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(3, items.getCount());
        for (int i = 0; i < items.getCount(); i++) {
            assertFalse(activity.getString(R.string.action_audio_only).equals(items.getItemAtPosition(i)));
        }
    }
}
