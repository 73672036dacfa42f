/*
 * Launches the app's launcher activity under Robolectric, optionally pointing it at a URL. It then
 * prints the URL the WebView loaded and whether the splash image shows, both at once and after
 * three seconds of simulated main-looper time.
 */
package me.someway.ghshop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import me.someway.ghshop.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: does Android's part under Robolectric and prints what the user sees. Not in the default test run. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry, the same way the device starts the app.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Set with -Durl=…; it is passed on as the "url" extra that MainActivity loads in place of
        // its default page.
        if (System.getProperty("url") != null) {
            launch.putExtra("url", System.getProperty("url"));
        }
        // setup() drives the activity through create, start and resume until it is visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View splash = activity.findViewById(R.id.iv_loading);
        WebView webView = activity.findViewById(R.id.mainWebView);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("splash shows: " + (splash.getVisibility() == View.VISIBLE));
        // Advances the main looper's clock so delayed messages run. JobsTest shows the splash
        // hiding at 3000 ms, so this line normally prints false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("3 s later, splash shows: " + (splash.getVisibility() == View.VISIBLE));
    }
}
