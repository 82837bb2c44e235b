/*
 * Starts the app the way the launcher would and captures the screen that results, rendered with
 * native graphics so the views draw real pixels. If the pctv.server property is set, the first
 * start is marked done and the server is stored in both the preferences and the connector before
 * the splash is built. The splash then either starts another activity or shows its own setup form.
 * Whichever screen results is built, given about three seconds to load, has its visible texts
 * printed, and is saved as a PNG.
 */
package com.selnovel.android.pctv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovel.android.pctv.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host as a device would: the application, then the launcher activity and
 * the screen it opens. Prints that screen's activity and texts and saves it as target/screen.png.
 * With -Dpctv.server=URL the server is stored as after a setup, else it is a first start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PCTVApplication app = (PCTVApplication) RuntimeEnvironment.getApplication();
        String server = System.getProperty("pctv.server");
        if (server != null) {
            app.getPreferences().setIsFirstStart(false);
            app.getPreferences().setServer(server);
            app.getServerConnector().setServerUrl(server);
        }
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The wait ends once the splash has started another activity or shown the server field of
        // its setup.
        AppTest.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.findViewById(R.id.server_url) != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // With no started intent the splash itself is the screen. Otherwise the target class is
        // loaded by name from the intent and built with that intent.
        Activity shown = next == null ? splash
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // The condition turns true only after three seconds of wall time, which gives the shown
        // screen that long before it is captured.
        AppTest.waitFor(() -> System.currentTimeMillis() > end);

        System.out.println("Screen: " + shown.getClass().getName());
        print(shown.getWindow().getDecorView());
        View root = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap throws if
        // either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Prints non-empty texts depth first. A view that is not visible is skipped together with its
     * whole subtree, since its children are never visited.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
