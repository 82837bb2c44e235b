package com.selnovel.android.pctv;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnovel.android.pctv.activity.TVActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import tvserver.TVServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app as Robolectric starts it, beside a stand-in TV server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected TVServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = startServer(null);
        // The device's player takes any stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A stand-in server on its data file, changed first by edit when given. */
    protected TVServer startServer(Consumer<JsonObject> edit) throws Exception {
        if (mServer != null) {
            mServer.stop();
        }
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/tvserver.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (edit != null) {
            edit.accept(data);
        }
        File file = File.createTempFile("tvserver", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        mServer = new TVServer(file, 0);
        return mServer;
    }

    /** The application of this test; Robolectric made it before the test ran. */
    protected PCTVApplication app() {
        return (PCTVApplication) org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The main screen, with the server stored. */
    protected TVActivity main() throws Exception {
        storeServer();
        return Robolectric.buildActivity(TVActivity.class).setup().get();
    }

    /** Stores the server as the setup would; the connector reads it when the app is made. */
    protected void storeServer() throws Exception {
        app().getPreferences().setServer(mServer.getUrl());
        app().getServerConnector().setServerUrl(mServer.getUrl());
    }

    /**
     * Runs the main looper, its clock 50 ms on each turn, until the condition holds, while
     * background requests go on.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The app keeps its Dagger graph and bus in statics: each test starts them anew. */
    @After
    public void tearDown() throws Exception {
        mServer.stop();
        BusProvider.unregisterAll();
        Field graph = Dagger.class.getDeclaredField("sGraph");
        graph.setAccessible(true);
        graph.set(null, null);
    }
}
