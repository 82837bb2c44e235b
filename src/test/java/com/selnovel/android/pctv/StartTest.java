/*
 * Walks the splash screen through each start path: a first start leads to the tutorial, a later
 * start with no server to the setup form, a stored server to the main screen, and a stored server
 * that is down back to the setup. The helpers fill the setup's URL and PIN fields and press its
 * action, read the device-stats text where results and errors appear, and take the next started
 * activity's class name. The lifecycle tests pause, stop, recreate or destroy the splash while its
 * check runs, then idle the main looper to see where it ends.
 */
package com.selnovel.android.pctv;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnovel.android.pctv.activity.SplashScreenActivity;
import com.selnovel.android.pctv.activity.TVActivity;
import com.selnovel.android.pctv.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start as the launcher runs it: splash, tutorial, server setup, main screen. */
public class StartTest extends AppTest {

    private SplashScreenActivity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** The splash of a later start with no server stored: it shows the setup. */
    private SplashScreenActivity setup() {
        // A false first-start flag skips the tutorial. With no server stored, the splash then
        // opens the setup form, and the wait ends once its URL field exists.
        app().getPreferences().setIsFirstStart(false);
        SplashScreenActivity activity = splash();
        waitFor(() -> activity.findViewById(R.id.server_url) != null);
        return activity;
    }

    private void check(SplashScreenActivity activity, String url, String pin) {
        ((EditText) activity.findViewById(R.id.server_url)).setText(url);
        ((EditText) activity.findViewById(R.id.txt_pin)).setText(pin);
        // A single press; results come later, so callers wait for a text or read a toast.
        activity.findViewById(R.id.btn_action).performClick();
    }

    private String deviceStats(SplashScreenActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_device_stats)).getText().toString();
    }

    private String startedActivity(SplashScreenActivity activity) {
        // getNextStartedActivity consumes the intent, so a second call returns the following one
        // or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent.getComponent().getClassName() : null;
    }

    @Test
    public void firstStartOpensTheTutorialAndGoesOnAfterIt() {
        SplashScreenActivity activity = splash();
        // The tutorial is started for a result. Once the first-start flag is cleared, handing back
        // result code 0 makes the splash go on to the setup form.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(TutorialActivity.class.getName(), startedActivity(activity));
        app().getPreferences().setIsFirstStart(false);
        shadowOf(activity).receiveResult(new Intent(activity, TutorialActivity.class), 0, null);
        waitFor(() -> activity.findViewById(R.id.server_url) != null);
    }

    @Test
    public void setupWithPinLogsInStoresTheServerAndFinishOpensTheMainScreen() throws Exception {
        // The test server demands the PIN 1234.
        startServer(data -> data.addProperty("pin", "1234"));
        SplashScreenActivity activity = setup();
        assertNull(startedActivity(activity));
        check(activity, mServer.getUrl(), "1234");
        Button action = activity.findViewById(R.id.btn_action);
        // The action text changing to finish marks the login as done. By then the device id and
        // firmware show, the server is stored, a sessionId cookie is kept and the config is
        // loaded.
        waitFor(() -> activity.getString(R.string.action_finish).equals(action.getText().toString()));
        assertEquals(activity.getString(R.string.device_config_info_x_y, "TVS-0001", "3.32.100"), deviceStats(activity));
        assertEquals(mServer.getUrl(), app().getPreferences().getServer());
        assertNotNull(com.selnovel.android.pctv.util.StringUtils.getCookieValue("sessionId", app().getPreferences().getCookies()));
        assertNotNull(app().getConfig());
        action.performClick();
        // The second click, on finish, starts the main screen.
        assertEquals(TVActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void leavingTheSetupRightAfterThePinLoginIsSafe() throws Exception {
        startServer(data -> data.addProperty("pin", "1234"));
        app().getPreferences().setIsFirstStart(false);
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.server_url) != null);
        check(controller.get(), mServer.getUrl(), "1234");
        // Cookies appear once the PIN login has answered. The activity is then destroyed, and
        // after three seconds of main-looper time the server must still be unstored, since the
        // setup was never finished.
        waitFor(() -> app().getPreferences().getCookies() != null);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(app().getPreferences().getServer());
    }

    @Test
    public void setupRefusesAWrongPinAShortPinAndAnOldFirmware() throws Exception {
        startServer(data -> data.addProperty("pin", "1234"));
        SplashScreenActivity activity = setup();
        // Three digits are refused with a toast at once, without waiting. A wrong four-digit PIN
        // is sent, and the server's refusal shows as the pin-required text.
        check(activity, mServer.getUrl(), "123");
        assertEquals(activity.getString(R.string.err_invalid_pin), ShadowToast.getTextOfLatestToast());

        check(activity, mServer.getUrl(), "9999");
        waitFor(() -> activity.getString(R.string.err_pin_required).equals(deviceStats(activity)));

        // The server is restarted to report firmware 3.31.0, which the setup rejects as incorrect
        // firmware even with an empty PIN, and no server gets stored.
        startServer(data -> data.getAsJsonObject("config").addProperty("Version", "3.31.0"));
        check(activity, mServer.getUrl(), "");
        waitFor(() -> activity.getString(R.string.incorrect_fw).equals(deviceStats(activity)));
        assertNull(app().getPreferences().getServer());
    }

    @Test
    public void aStoredServerLeadsStraightToTheMainScreen() throws Exception {
        app().getPreferences().setIsFirstStart(false);
        storeServer();
        SplashScreenActivity activity = splash();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TVActivity.class.getName(), startedActivity(activity));
        // The device id comes from the server's config, which the splash loaded during its check.
        assertEquals("TVS-0001", app().getConfig().getDeviceId());
    }

    @Test
    public void aStoredServerThatIsDownOpensTheSetupAlsoWhenHomeIsPressedOrThePhoneTurnedDuringTheCheck() throws Exception {
        app().getPreferences().setIsFirstStart(false);
        storeServer();
        mServer.stop();
        ActivityController<SplashScreenActivity> home = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // 1.5 s of looper time lets the check begin. Pausing and stopping then leave it running,
        // and after the restart the splash must show the setup with the connect-error toast and
        // start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.pause().stop();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        home.restart().resume();
        SplashScreenActivity activity = home.get();
        waitFor(() -> activity.findViewById(R.id.server_url) != null);
        assertEquals(activity.getString(R.string.err_unable_to_connect_to_device), ShadowToast.getTextOfLatestToast());
        assertNull(startedActivity(activity));

        ActivityController<SplashScreenActivity> turned = Robolectric.buildActivity(SplashScreenActivity.class);
        // A bound socket on a free port accepts connections but never answers, so the check hangs
        // while the activity is recreated. After recreation it must still end at the setup form.
        try (ServerSocket silent = new ServerSocket(0)) {
            app().getServerConnector().setServerUrl("http://127.0.0.1:" + silent.getLocalPort());
            turned.setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            turned.recreate();
        }
        waitFor(() -> turned.get().findViewById(R.id.server_url) != null);
    }

    @Test
    public void backDuringTheSplashStartsNothingHomeATurnGoOnAndATurnKeepsTheSetup() {
        // Back during the splash must keep it from starting anything, even after two seconds of
        // looper time have passed.
        ActivityController<SplashScreenActivity> back = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(startedActivity(back.get()));

        app().getPreferences().setIsFirstStart(false);
        // Stopping and restarting the activity on a later start still ends at the setup form.
        ActivityController<SplashScreenActivity> home = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.restart().resume();
        waitFor(() -> home.get().findViewById(R.id.server_url) != null);

        // A turn, modelled by recreate, keeps the setup form and the URL typed into it.
        ActivityController<SplashScreenActivity> turned = Robolectric.buildActivity(SplashScreenActivity.class).setup().recreate();
        waitFor(() -> turned.get().findViewById(R.id.server_url) != null);
        ((EditText) turned.get().findViewById(R.id.server_url)).setText("http://typed");
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("http://typed", ((EditText) turned.get().findViewById(R.id.server_url)).getText().toString());
    }
}
