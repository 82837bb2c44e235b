package com.selnovel.android.pctv;

import android.content.Intent;
import android.net.Uri;

import com.selnovel.android.pctv.activity.SettingsActivity;
import com.selnovel.android.pctv.activity.SimpleActivity;
import com.selnovel.android.pctv.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Each screen builds from its resources, and R keeps the first commit's ids. */
public class ScreensTest extends AppTest {

    @Test
    public void everyScreenInflatesWithItsViews() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Preferences are looked up by the keys TIMER and PLAYER_CLASS.
        assertNotNull(settings.findPreference("TIMER"));
        assertNotNull(settings.findPreference("PLAYER_CLASS"));

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertNotNull(tutorial.findViewById(R.id.view_pager_indicator));

        // The fragment class is named in the host part of the URI.
        Intent intent = new Intent().setData(Uri.parse("fragment://com.selnovel.android.pctv.fragment.SimpleServerSettingsFragment"));
        SimpleActivity simple = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        assertNotNull(simple.findViewById(R.id.btn_distan_tv));
    }

    @Test
    public void pinnedIdsKeepTheirFirstCommitValues() {
        // These values change if the generated ids shift, so adding or reordering resources can
        // make this test fail.
        assertEquals(0x7f0c0002, R.id.btn_audio);
        assertEquals(0x7f070005, R.string.app_name);
        assertEquals(0x7f030006, R.layout.main);
        // A styleable entry is the attribute's index within ScaleView, not a resource id.
        assertEquals(6, R.styleable.ScaleView_textPosition);
    }
}
