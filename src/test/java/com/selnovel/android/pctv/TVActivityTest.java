/*
 * Exercises the main screen built by main(): channel switches with their notification, the sleep
 * timer, the audio button, volume keys and gestures, the scale view, the rate prompt and the
 * release notes. menu waits until the channel list inside the menu fragment has rows, and click
 * passes in a freshly built row view so the list's listener gets a real row. Bus subscribers stand
 * in for the player where the screen asks it for audio information. Idling the main looper
 * advances the timers that hide the notification and end the sleep time.
 */
package com.selnovel.android.pctv;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovel.android.pctv.activity.TVActivity;
import com.selnovel.android.pctv.event.ChangeAudioEvent;
import com.selnovel.android.pctv.fragment.WebViewFragment;
import com.selnovel.android.pctv.model.EPGDataSet;
import com.selnovel.android.pctv.service.AndroidVideoService;
import com.selnovel.android.pctv.view.ScaleView;
import com.selnovel.android.pctv.view.SimpleTwoFingerDoubleTapDetector;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and the parts it joins. */
public class TVActivityTest extends AppTest {

    /** The channel menu, once its channels have loaded. */
    static ListView menu(Activity activity) {
        ListView list = activity.findViewById(R.id.menu_fragment).findViewById(R.id.channel_list);
        // Returns only once the list has an adapter with at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aChannelSwitchShowsTheChannelAndItsProgramme() throws Exception {
        TVActivity activity = main();
        ListView list = menu(activity);
        waitFor(() -> app().getEPGDataSet() != null);
        String title = null;
        // Takes the first programme title of channel 2, the channel expected at row 0, from the
        // loaded EPG data.
        for (EPGDataSet set : app().getEPGDataSet()) {
            if (set.getChannelId() == 2) {
                title = set.getEntries()[0].getTitle();
            }
        }
        click(list, 0);
        TextView notification = activity.findViewById(R.id.notification);
        assertEquals(View.VISIBLE, notification.getVisibility());
        // The notification shows the channel name on its first line and ends with the current
        // programme's title.
        assertTrue(notification.getText().toString(), notification.getText().toString().startsWith("Arts\n"));
        assertTrue(notification.getText().toString().endsWith(" " + title));
        // Idling for exactly the configured visibility time hides the notification.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.getResources().getInteger(R.integer.notification_visibility_time)));
        assertEquals(View.GONE, notification.getVisibility());

        // With EPG notifications off, switching to row 2 must not show the News 24 text.
        app().getPreferences().setShowEPGNotification(false);
        click(list, 2);
        assertFalse(notification.getText().toString().startsWith("News 24"));
    }

    @Test
    public void theSleepTimerSetsCancelsAndAtItsEndStopsPlayback() throws Exception {
        TVActivity activity = main();
        View sleep = activity.findViewById(R.id.btn_sleep);
        sleep.performClick();
        // The first click arms the default 30 minutes, selects the button and asks for
        // device-admin rights. The second click cancels and deselects it.
        assertEquals(activity.getString(R.string.sleep_time_x, 30), ShadowToast.getTextOfLatestToast());
        assertTrue(sleep.isSelected());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).getNextStartedActivity().getAction());
        sleep.performClick();
        assertEquals(activity.getString(R.string.sleep_cancelled), ShadowToast.getTextOfLatestToast());
        assertFalse(sleep.isSelected());

        // With a sleep time of one minute, a minute of looper time finishes the activity and stops
        // the Android video service.
        app().getPreferences().setSleepTime(1);
        sleep.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(activity.isFinishing());
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(AndroidVideoService.class.getName(), stopped.getComponent().getClassName());
    }

    /**
     * Answers the ChangeAudioEvent by setting a language, as a player would, and the button's
     * toast then shows that language.
     */
    public static class AudioPlayer {
        @Subscribe
        public void onChangeAudio(ChangeAudioEvent event) {
            event.setLanguage("deu");
        }
    }

    @Test
    public void theAudioButtonShowsTheLanguageThePlayerChose() throws Exception {
        TVActivity activity = main();
        BusProvider.register(new AudioPlayer());
        activity.findViewById(R.id.btn_audio).performClick();
        assertEquals("deu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keysAndGesturesChangeTheVolumeAndOpenTheMenu() throws Exception {
        TVActivity activity = main();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 5, volume-up gives 6 and shows the scale view.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scale_view).getVisibility());

        long now = SystemClock.uptimeMillis();
        // A 60 px downward drag at x 5, near the left edge, lowers the volume back to 5.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5, 360, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 5, 360, 0));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Sends the helper's synthetic touches into the activity. The callback is left empty
        // because only the activity's own handling is under test.
        SimpleTwoFingerDoubleTapDetector viaActivity = new SimpleTwoFingerDoubleTapDetector() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return activity.dispatchTouchEvent(event);
            }

            @Override
            public void onTwoFingerDoubleTap() {
            }
        };
        // Two two-finger taps 150 ms apart make a double tap, which is expected to open the left
        // drawer.
        NetTest.twoFingerTap(viaActivity, now + 100);
        NetTest.twoFingerTap(viaActivity, now + 250);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas); // frames move the drawer on
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
    }

    @Test
    public void aScaleMadeInCodeTakesALargerMaximumAfterItsLayout() {
        // The view is made in code and laid out to 200 by 200 before its maximum is raised to 15.
        // Setting 15 and drawing must then keep the value at 15.
        ScaleView scale = new ScaleView(app());
        scale.layout(0, 0, 200, 200);
        scale.setMaxValue(15);
        scale.setValue(15);
        scale.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(15, scale.getValue());
    }

    @Test
    public void theRatePromptShowsAtTheCountAndNotAfterNever() throws Exception {
        // Starting one below the configured count means this start reaches it: the prompt shows
        // and the count is stored. A stored -1 means never, so there is no prompt and the counter
        // stays -1.
        int count = app().getResources().getInteger(R.integer.starts_to_show_rate);
        app().getPreferences().setStarts(count - 1);
        main();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(count, app().getPreferences().getStarts());

        ShadowAlertDialog.reset();
        app().getPreferences().setStarts(-1);
        Robolectric.buildActivity(TVActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(-1, app().getPreferences().getStarts());
    }

    @Test
    public void theReleaseNotesShowOnceAfterAnUpdate() throws Exception {
        // An older stored version shows the release notes and stores 1.0, and a second start with
        // 1.0 already stored shows none.
        app().getPreferences().setLastVersion("0.9");
        FragmentActivity first = main();
        assertTrue(first.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TITLE) instanceof WebViewFragment);
        assertEquals("1.0", app().getPreferences().getLastVersion());
        FragmentActivity second = Robolectric.buildActivity(TVActivity.class).setup().get();
        assertNull(second.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TITLE));
    }
}
