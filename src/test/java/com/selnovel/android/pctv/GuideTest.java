/*
 * Drives the program guide through Robolectric activities and checks what it shows and what it
 * keeps. The first test opens the guide over TVActivity and picks channels. It then stops the
 * server before recreating the activity, so the restored selection and entries can only come from
 * saved state. The second test rebuilds EPGActivity from a Bundle that went through a Parcel, then
 * shows a server whose channel list is JSON null. The third closes the guide while its background
 * request is still held in a paused executor.
 */
package com.selnovel.android.pctv;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonNull;
import com.selnovel.android.pctv.activity.EPGActivity;
import com.selnovel.android.pctv.activity.TVActivity;
import com.selnovel.android.pctv.fragment.EPGFragment;
import com.selnovel.android.pctv.model.AbsChannel;
import com.selnovel.android.pctv.model.EPGEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The program guide over the video: the chosen channel's entries, kept across a recreation. */
public class GuideTest extends AppTest {

    /** Opens the guide over the video with the EPG button; its view, once its channel list is in. */
    private static View openGuide(TVActivity activity) {
        // The click is expected to put the guide into top_fragment_container. The container is
        // returned as soon as its channel_list view exists, so callers still wait for the adapter
        // themselves.
        activity.findViewById(R.id.btn_epg).performClick();
        View guide = activity.findViewById(R.id.top_fragment_container);
        waitFor(() -> guide.findViewById(R.id.channel_list) != null);
        return guide;
    }

    @Test
    public void theGuideShowsTheChosenChannelsEntriesAndKeepsThem() throws Exception {
        storeServer();
        // setup() drives the activity through create, start and resume, so its views exist before
        // the guide is opened.
        ActivityController<TVActivity> controller = Robolectric.buildActivity(TVActivity.class).setup();
        View guide = openGuide(controller.get());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.top_fragment_container) instanceof EPGFragment);
        ListView channels = guide.findViewById(R.id.channel_list);
        // Four channels must be loaded before a row is clicked; clicking earlier would hit an
        // empty list.
        waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 4);

        // Row 1 is "Cartoons", and after clicking it empty_data_view stays visible, so this
        // channel has no guide entries.
        TVActivityTest.click(channels, 1);
        assertEquals("Cartoons", ((AbsChannel) channels.getItemAtPosition(1)).getChannelName());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.empty_data_view).getVisibility());

        // The row is marked checked before the click, so its state-dependent background shows the
        // checked state when the assertion below reads it.
        channels.setItemChecked(3, true);
        TVActivityTest.click(channels, 3);
        // The chosen row alone shows the checked colour.
        int checked = app().getResources().getColor(R.color.channel_list_item_checked);
        // getCurrent() resolves the state-dependent background. Row 3 gives a ColorDrawable in the
        // checked colour, while the unchecked row 1 gives null.
        assertEquals(checked, ((ColorDrawable) channels.getChildAt(3).getBackground().getCurrent()).getColor());
        assertNull(channels.getChildAt(1).getBackground().getCurrent());
        ListView entries = guide.findViewById(R.id.epg_list);
        // Once row 3's entries are in, the empty view is hidden.
        assertEquals(View.GONE, guide.findViewById(R.id.empty_data_view).getVisibility());
        EPGEntry first = (EPGEntry) entries.getItemAtPosition(0);
        // The first two entries may come in either order, so whichever title is first, the second
        // must be the other one of "Match day" and "Highlights".
        assertEquals("Match day".equals(first.getTitle()) ? "Highlights" : "Match day", ((EPGEntry) entries.getItemAtPosition(1)).getTitle());
        // The first entry is the one airing now: its start is at or before the current time and
        // its end is after it.
        assertTrue(first.getStartTime() <= System.currentTimeMillis() && System.currentTimeMillis() < first.getEndTime());

        // With the server stopped, the recreated guide cannot fetch anything again, so the checked
        // row 3 and the first title must be restored from saved state.
        mServer.stop();
        controller.recreate();
        View restored = controller.get().findViewById(R.id.top_fragment_container);
        ListView restoredEntries = restored.findViewById(R.id.epg_list);
        assertEquals(3, ((ListView) restored.findViewById(R.id.channel_list)).getCheckedItemPosition());
        assertEquals(first.getTitle(), ((EPGEntry) restoredEntries.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void theGuideComesBackAfterTheProcessWasKilledAndShowsAServerWithoutChannels() throws Exception {
        storeServer();
        ActivityController<EPGActivity> controller = Robolectric.buildActivity(EPGActivity.class).setup();
        ListView channels = controller.get().findViewById(R.id.channel_list);
        waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 4);
        assertNotNull(controller.get().findViewById(R.id.empty_data_view));
        // The state saved here stands for what the system keeps when the process is killed.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // A killed process gets its saved state back from a parcel.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        // readBundle is given the test class's loader so the app's own Parcelable values in the
        // bundle can be unparcelled.
        EPGActivity restored = Robolectric.buildActivity(EPGActivity.class).setup(parcel.readBundle(getClass().getClassLoader())).get();
        // The four channels are there straight after setup, with no waitFor, so they come from the
        // restored bundle.
        assertEquals(4, ((ListView) restored.findViewById(R.id.channel_list)).getAdapter().getCount());

        // The new server answers with "channels" set to JSON null, and storeServer is called again
        // for it.
        startServer(data -> data.add("channels", JsonNull.INSTANCE));
        storeServer();
        // A fresh EPGActivity must get an adapter even when the channel list is null.
        ListView none = Robolectric.buildActivity(EPGActivity.class).setup().get().findViewById(R.id.channel_list);
        waitFor(() -> none.getAdapter() != null);
        ListView guide = openGuide(main()).findViewById(R.id.channel_list);
        waitFor(() -> guide.getAdapter() != null);
        // The guide opened over the main screen ends with an empty adapter rather than failing.
        assertEquals(0, guide.getAdapter().getCount());
    }

    @Test
    public void aGuideClosedBeforeItsMissingListAnswersIsLeftAlone() throws Exception {
        // Channel list id 99 is unknown to the server; NetTest shows it answers 404.
        app().getPreferences().setChannelListId(99);
        PausedExecutorService background = new PausedExecutorService();
        // Holding AsyncTask work in a paused executor keeps the list request from finishing until
        // after the guide is popped.
        ShadowPausedAsyncTask.overrideExecutor(background);
        TVActivity activity = main();
        openGuide(activity);
        activity.getSupportFragmentManager().popBackStackImmediate();
        // runAll delivers the missing list's answer only now, after the guide is gone. The test
        // passes only if that answer causes no failure and the container ends empty.
        background.runAll();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.top_fragment_container) == null);
    }
}
