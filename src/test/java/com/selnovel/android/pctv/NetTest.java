/*
 * Exercises ServerConnector against the test server, plus several of the app's helpers. The
 * request tests show that a Response carries typed data, an error flag, a status code and response
 * headers. The status code is 0 when the server cannot be reached, and a PIN login's cookie lets
 * later requests through. The other tests check MD5 output and Timer runs when an action stops or
 * disposes its own timer. They also cover the two-finger double-tap timing and the Reflector's
 * call by caller name.
 */
package com.selnovel.android.pctv;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.selnovel.android.pctv.model.Channel;
import com.selnovel.android.pctv.model.ChannelList;
import com.selnovel.android.pctv.model.Config;
import com.selnovel.android.pctv.net.Response;
import com.selnovel.android.pctv.net.ServerConnector;
import com.selnovel.android.pctv.net.request.ChannelListRequest;
import com.selnovel.android.pctv.net.request.ChannelsRequest;
import com.selnovel.android.pctv.net.request.ConfigRequest;
import com.selnovel.android.pctv.net.request.HtmlRequest;
import com.selnovel.android.pctv.net.request.LoginRequest;
import com.selnovel.android.pctv.net.request.PreviewRequest;
import com.selnovel.android.pctv.reflect.Reflector;
import com.selnovel.android.pctv.util.JsonHelper;
import com.selnovel.android.pctv.util.PCTVUtils;
import com.selnovel.android.pctv.util.StringUtils;
import com.selnovel.android.pctv.util.Timer;
import com.selnovel.android.pctv.view.SimpleTwoFingerDoubleTapDetector;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HTTP layer against the stand-in server, and the app's own helpers the jobs rest on. */
public class NetTest extends AppTest {

    @Test
    public void answersAreReadIntoTheResultType() throws Exception {
        ServerConnector connector = app().getServerConnector();
        connector.setServerUrl(mServer.getUrl());
        // ChannelsRequest decodes the body into Channel[]; the fourth channel's id is 4.
        Response<Channel[]> channels = connector.sendRequest(new ChannelsRequest());
        assertFalse(channels.hasError());
        assertEquals("News 24", channels.getData()[0].getChannelName());
        assertEquals(4, channels.getData()[3].getChannelId());

        // HtmlRequest returns the raw body as a String, so the config JSON text is searched as
        // plain text.
        Response<String> html = connector.sendRequest(new HtmlRequest(mServer.getUrl(), "/TVC/user/data/config"));
        assertTrue(html.getData().contains("\"DeviceId\":\"TVS-0001\""));

        // The stop request has a Void result: no error and null data.
        Response<Void> stop = connector.sendRequest(PreviewRequest.stop());
        assertFalse(stop.hasError());
        assertNull(stop.getData());

        // Config fields are read straight from the JSON keys by the app's own Gson.
        Config config = JsonHelper.obtainGson().fromJson("{\"RecTaskStartOffset\":5,\"RecTaskDuration\":60,\"RecTaskEndOffset\":10}", Config.class);
        assertEquals(5, config.getRecTaskStartOffset());
    }

    @Test
    public void errorsKeepTheirStatus() throws Exception {
        ServerConnector connector = app().getServerConnector();
        connector.setServerUrl(mServer.getUrl());
        // An unknown list id gives an error response that keeps the server's 404.
        Response<ChannelList> unknown = connector.sendRequest(new ChannelListRequest(99, false));
        assertTrue(unknown.hasError());
        assertEquals(404, unknown.getStatusCode());

        String url = mServer.getUrl();
        // After the stop, the same URL cannot be reached, and the error response reports status 0.
        mServer.stop();
        Response<Config> down = connector.sendRequest(new ConfigRequest(url));
        assertTrue(down.hasError());
        assertEquals(0, down.getStatusCode());
    }

    @Test
    public void theLoginCookieOpensAServerWithAPin() throws Exception {
        startServer(data -> data.addProperty("pin", "1234"));
        ServerConnector connector = app().getServerConnector();
        // The connector's server URL is set elsewhere, which shows ConfigRequest and LoginRequest
        // use the URL each is given.
        connector.setServerUrl("http://127.0.0.1:1");
        // Without a cookie the config request gets 403, and a wrong PIN also gets 403.
        assertEquals(403, connector.sendRequest(new ConfigRequest(mServer.getUrl())).getStatusCode());
        assertEquals(403, connector.sendRequest(new LoginRequest(mServer.getUrl(), "4321")).getStatusCode());

        Response<String> login = connector.sendRequest(new LoginRequest(mServer.getUrl(), "1234"));
        assertFalse(login.hasError());
        // Passing the login's Set-Cookie value to the connector makes the next config request
        // succeed.
        connector.setCookies(login.getResponseHeader("Set-Cookie"));
        Response<Config> config = connector.sendRequest(new ConfigRequest(mServer.getUrl()));
        assertFalse(config.hasError());
        assertEquals("3.32.100", config.getData().getVersion());
        // getCookieValue finds sessionId even when it is not the header's first pair.
        assertEquals("YWJjZA==", StringUtils.getCookieValue("sessionId", "Path=/; sessionId=YWJjZA=="));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // Digests are compared as 32 lowercase hex characters, including the digest of empty
        // input.
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", PCTVUtils.MD5("1234"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", PCTVUtils.MD5(""));
    }

    @Test
    public void aTimerStoppedOrDisposedByItsOwnActionRunsNoMore() {
        // Arrays let the lambdas change counters and reach their own timer, which is not yet
        // assigned when each lambda is created.
        int[] runs = new int[2];
        Timer[] timers = new Timer[2];
        timers[0] = new Timer(100, () -> {
            runs[0]++;
            timers[0].stop();
        });
        timers[1] = new Timer(100, () -> {
            runs[1]++;
            timers[1].dispose();
        });
        timers[0].start();
        timers[1].start();
        // One second of idle time gives a 100 ms timer room for about ten runs. One run each shows
        // that both stop and dispose end the repetition from inside the action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(new int[]{1, 1}, runs);
        // A timer stopped from its own action reports that it is not started.
        assertFalse(timers[0].isStarted());
    }

    /** Taps with two fingers, starting at the given time; returns the detector's last answer. */
    static boolean twoFingerTap(SimpleTwoFingerDoubleTapDetector detector, long down) {
        // Two pointers with ids 0 and 1, at x 150 and 200.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 150;
        coords[1].x = 200;
        // The first finger goes down at `down`, and the second goes down 10 ms later. The second
        // lifts at +50 and the first at +60. The pointer index 1 is packed into the action with
        // ACTION_POINTER_INDEX_SHIFT.
        detector.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        detector.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        detector.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Only the final up event's return value is reported, since that is where a double tap is
        // decided.
        return detector.onTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aTwoFingerDoubleTapIsSeenAndASlowOneIsNot() {
        final int[] taps = new int[1];
        SimpleTwoFingerDoubleTapDetector detector = new SimpleTwoFingerDoubleTapDetector() {
            @Override
            public void onTwoFingerDoubleTap() {
                taps[0]++;
            }
        };
        long now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart: the first returns false, the second returns true and fires the
        // callback once.
        assertFalse(twoFingerTap(detector, now));
        assertTrue(twoFingerTap(detector, now + 150));
        assertEquals(1, taps[0]);

        // Starts 850 ms and then 1000 ms after the previous tap are too slow, so neither counts
        // and the count stays 1.
        assertFalse(twoFingerTap(detector, now + 1000));
        assertFalse(twoFingerTap(detector, now + 2000));
        assertEquals(1, taps[0]);
    }

    /**
     * Each method hands its arguments to callByReflection, which calls the wrapped String's method
     * named like the calling method.
     */
    static class TextReflector extends Reflector<String> {
        TextReflector(String text) {
            super(text);
        }

        Object charAt(int index) {
            return callByReflection(index);
        }

        Object isBlank(int index) {
            return callByReflection(index);
        }
    }

    @Test
    public void theReflectorCallsTheMethodNamedAsItsCaller() {
        // charAt(1) on "abc" gives the boxed 'b'. Index 7 is out of range, and isBlank has no
        // String variant taking an int, so both give null rather than throwing.
        assertEquals('b', new TextReflector("abc").charAt(1));
        assertNull(new TextReflector("abc").charAt(7));
        assertNull(new TextReflector("abc").isBlank(1));
    }
}
