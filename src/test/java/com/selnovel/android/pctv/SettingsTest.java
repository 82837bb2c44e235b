/*
 * Drives the settings screen in Robolectric against the test server, covering the lists it loads,
 * the popup, the player, the sleep time, the serial and the server entry. settings() first stores
 * a server, then posts the server's config on the bus, and only then builds the activity, so the
 * preferences find their data when the screen is set up. Tests change list values through choose,
 * which runs the preference's own change listener before storing. They open dialogs and actions
 * through tap, which clicks the preference's row in the list view. The checks read back the app
 * preferences, the video service's popup window, toasts, the clipboard and the activities that
 * were started.
 */
package com.selnovel.android.pctv;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnovel.android.pctv.activity.SettingsActivity;
import com.selnovel.android.pctv.activity.SimpleActivity;
import com.selnovel.android.pctv.event.ChannelEvent;
import com.selnovel.android.pctv.event.DataEvent;
import com.selnovel.android.pctv.event.PopupPositionEvent;
import com.selnovel.android.pctv.net.request.ConfigRequest;
import com.selnovel.android.pctv.service.AndroidVideoService;
import com.selnovel.android.pctv.service.VLCVideoService;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: lists loaded from the server, popup, player, sleep time, serial, server. */
public class SettingsTest extends AppTest {

    /**
     * The order matters: the config request is sent and answered here, and its data is posted as a
     * ConfigDataEvent before the activity exists, so the screen is built with that config already
     * on hand.
     */
    private SettingsActivity settings() throws Exception {
        storeServer();
        BusProvider.post(new DataEvent.ConfigDataEvent(app().getServerConnector().sendRequest(new ConfigRequest()).getData()));
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Chooses a list value as the list's dialog does. */
    private static void choose(ListPreference preference, String value) {
        // A false return from the listener stands for a refused choice, so the stored value stays
        // as it was, just as a list dialog would leave it.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    /** Taps a preference in the screen's list. */
    private static void tap(SettingsActivity activity, Preference preference) {
        // Clicking by row position lets the activity's own item-click handling run. Rows are
        // matched by identity, so a preference not in the adapter clicks nothing.
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void profilesAndChannelListsLoadFromTheServer() throws Exception {
        // Async tasks go to a paused executor, so their work runs only when runAll is called and
        // the loading state can be seen before the results replace it.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        SettingsActivity activity = settings();
        ListPreference profile = (ListPreference) activity.findPreference("PROFILE");
        ListPreference lists = (ListPreference) activity.findPreference("CHANNEL_LIST");
        // While the profiles load, their progress shows: the main looper runs a task at a time.
        background.runAll();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String loading = activity.getString(R.string.action_loading) + " 0%";
        // The loop stops at the first task after which the summary reads the loading text at 0%.
        // It also stops when the looper runs dry, in which case the assert below fails instead of
        // the loop spinning forever.
        while (!loading.equals(String.valueOf(profile.getSummary())) && !looper.isIdle()) {
            looper.runOneTask();
        }
        assertEquals(loading, String.valueOf(profile.getSummary()));
        waitFor(() -> profile.getEntryValues() != null && lists.getEntries() != null);
        assertArrayEquals(new CharSequence[]{"m2ts.500k.MR", "m2ts.2M.HR"}, profile.getEntryValues());
        // The channel list gets an all-channels entry first, with value 0, followed by the
        // server's lists in order with their ids, here 7 and 8.
        assertArrayEquals(new CharSequence[]{activity.getString(R.string.all_channels), "Favourites", "Kids"}, lists.getEntries());
        assertArrayEquals(new CharSequence[]{"0", "7", "8"}, lists.getEntryValues());

        // Choosing the second profile stores its name, and the profile object built from it then
        // reports a width of 1280.
        choose(profile, "m2ts.2M.HR");
        assertEquals("m2ts.2M.HR", app().getPreferences().getProfile());
        assertEquals(1280, app().getPreferences().getProfileObject().getWidth());
    }

    /**
     * Counts each PopupPositionEvent the bus delivers while the instance is registered.
     */
    public static class PositionListener {
        int events;

        @Subscribe
        public void onPosition(PopupPositionEvent event) {
            events++;
        }
    }

    @Test
    public void aPopupMovesWithItsSettingAndAPlayerChangeStopsTheService() throws Exception {
        // Building the service and posting a channel event with an external window makes the
        // service add a popup to its window manager, placed top and centred.
        SettingsActivity activity = settings();
        AndroidVideoService service = Robolectric.buildService(AndroidVideoService.class).create().get();
        BusProvider.post(new ChannelEvent(1, 1, "News 24", ChannelEvent.WIN_EXTERNAL));
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        View popup = null;
        // Keeps the last SurfaceView among the window manager's views as the popup. If there is
        // none, popup stays null and the gravity check throws.
        for (View view : windows.getViews()) {
            popup = view instanceof android.view.SurfaceView ? view : popup;
        }
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((WindowManager.LayoutParams) popup.getLayoutParams()).gravity);
        // The width before the size change, kept as the base of the ratio checked below.
        int width = popup.getLayoutParams().width;
        // A plain switch keeps the popup following its settings.
        BusProvider.post(new ChannelEvent(2, 1, "Arts", ChannelEvent.WIN_UNSPECIFIED));
        // The foreground notification's title follows the new channel name, which shows the
        // service handled the plain switch.
        assertEquals("Arts", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));

        PositionListener positions = new PositionListener();
        BusProvider.register(positions);
        // Position value 6 moves the popup to the bottom left, and exactly one position event is
        // expected for the change.
        choose((ListPreference) activity.findPreference("POPUP_POSITION"), "6");
        waitFor(() -> true);
        assertEquals(1, positions.events);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((WindowManager.LayoutParams) popup.getLayoutParams()).gravity);
        choose((ListPreference) activity.findPreference("POPUP_SIZE_TYPE"), "5");
        waitFor(() -> true);
        // Size type 5 sets the width to 75/40 of the earlier one, with 1 pixel allowed for
        // rounding; for example, 400 becomes 750.
        assertEquals(width * 75 / 40, popup.getLayoutParams().width, 1);

        choose((ListPreference) activity.findPreference("PLAYER_CLASS"), VLCVideoService.class.getName());
        // Choosing the VLC player stops the running Android video service, and the preferences
        // then return the VLC class.
        assertEquals(AndroidVideoService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(VLCVideoService.class, app().getPreferences().getVideoPlayerClass());
    }

    @Test
    public void theSleepTimePickerRefusesAValueOutOfRange() throws Exception {
        SettingsActivity activity = settings();
        tap(activity, activity.findPreference("TIMER"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText value = dialog.findViewById(R.id.value);
        assertEquals("30", value.getText().toString());
        value.setText("301");
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.invalid_input_values)));
        assertEquals(30, app().getPreferences().getSleepTime());

        tap(activity, activity.findPreference("TIMER"));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnMax).performClick();
        dialog.findViewById(R.id.btnDown).performClick();
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(299, app().getPreferences().getSleepTime());
    }

    @Test
    public void theSerialGoesToTheClipboardAndTheServerEntryOpensTheSetup() throws Exception {
        // The Android id is stored in lower case, and the loop below finds the row whose title is
        // that id in upper case. When several rows match, the last one is kept.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        SettingsActivity activity = settings();
        Preference serial = null;
        for (int i = 0; i < activity.getListView().getAdapter().getCount(); i++) {
            Object item = activity.getListView().getAdapter().getItem(i);
            serial = "A1B2C3".equals(item instanceof Preference ? String.valueOf(((Preference) item).getTitle()) : null) ? (Preference) item : serial;
        }
        tap(activity, serial);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the serial row copies the upper-cased text as the clipboard's first item.
        assertEquals("A1B2C3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        for (int i = 0; i < activity.getListView().getAdapter().getCount(); i++) {
            Object item = activity.getListView().getAdapter().getItem(i);
            // Tapping the row titled with the server string starts the setup activity, which is
            // then built from that intent.
            if (item instanceof Preference && activity.getString(R.string.server).equals(((Preference) item).getTitle())) {
                tap(activity, (Preference) item);
            }
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SimpleActivity simple = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        EditText url = simple.findViewById(R.id.server_url);
        // The setup opens with the stored URL. The first click checks the server and turns the
        // button into finish, and the second click closes the screen.
        assertEquals(mServer.getUrl(), url.getText().toString());
        simple.findViewById(R.id.btn_action).performClick();
        waitFor(() -> simple.getString(R.string.action_finish).equals(((android.widget.Button) simple.findViewById(R.id.btn_action)).getText().toString()));
        simple.findViewById(R.id.btn_action).performClick();
        assertTrue(simple.isFinishing());
    }
}
