/*
 * Checks the tutorial pager and the DistanTV lookup on the server setup. The tutorial ignores back
 * and has three pages, and its indicator announces the position for accessibility. On the last
 * page a link opens the home page and the action button ends the first start. The lookup tests
 * either point the DistanTvDiscover lookup-URL property at the test server or leave it unset, then
 * read the filled URL or the error toast.
 */
package com.selnovel.android.pctv;

import android.support.v4.view.ViewPager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import com.selnovel.android.pctv.activity.SplashScreenActivity;
import com.selnovel.android.pctv.net.DistanTvDiscover;
import com.selnovel.android.pctv.tutorial.TutorialActivity;
import com.selnovel.android.pctv.widget.ViewPagerIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial's pages and its end, and the DistanTV lookup of the server setup. */
public class TutorialTest extends AppTest {

    @Test
    public void thePagesPageAndTheLastButtonEndsTheFirstStart() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Back is ignored while the tutorial shows.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        ViewPager pager = activity.findViewById(R.id.view_pager);
        ViewPagerIndicator indicator = activity.findViewById(R.id.view_pager_indicator);
        assertEquals(3, indicator.getPageCount());
        // Jumps to the third page without animation, so the indicator announces screen 3 of 3.
        pager.setCurrentItem(2, false);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        indicator.onInitializeAccessibilityEvent(event);
        assertEquals(activity.getString(R.string.a11y_screen_x_of_y, 3, 3), event.getText().get(0).toString());

        // The last page's views exist only once the pager has created that page.
        waitFor(() -> pager.findViewById(R.id.btn_action) != null);
        pager.findViewById(R.id.link).performClick();
        assertEquals(activity.getString(R.string.url_home_page), shadowOf(activity).getNextStartedActivity().getDataString());
        pager.findViewById(R.id.btn_action).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(app().getPreferences().isFirstStart());
    }

    private SplashScreenActivity setup() {
        app().getPreferences().setIsFirstStart(false);
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.server_url) != null);
        return activity;
    }

    @Test
    public void theDistanTVButtonFillsTheAddressItFinds() {
        // The property is cleared in finally, so later tests use the default lookup again.
        System.setProperty(DistanTvDiscover.LOOKUP_URL, mServer.getUrl() + "/distantv");
        try {
            SplashScreenActivity activity = setup();
            EditText url = activity.findViewById(R.id.server_url);
            activity.findViewById(R.id.btn_distan_tv).performClick();
            waitFor(() -> url.getText().length() > 0);
            assertEquals(mServer.getUrl().replace("http://", ""), url.getText().toString());
        } finally {
            System.clearProperty(DistanTvDiscover.LOOKUP_URL);
        }
    }

    @Test
    public void theDistanTVButtonSaysWhenNothingIsFound() {
        // With no lookup property set nothing is found, so an error toast shows and the button is
        // left enabled.
        SplashScreenActivity activity = setup();
        activity.findViewById(R.id.btn_distan_tv).performClick();
        String error = activity.getString(R.string.err_unable_to_find_address_from_distan_tv);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.btn_distan_tv).isEnabled());
    }
}
