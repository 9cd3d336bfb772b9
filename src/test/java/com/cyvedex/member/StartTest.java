/*
 * Follows the app's launch: the launcher intent resolves to SplashScreenActivity, which starts
 * MainActivity after a delay and finishes. The test then checks that MainActivity builds its web
 * view and that AboutActivity shows the app name.
 */
package com.cyvedex.member;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void launcherSplashHandsOverToMainAfterItsDelay() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        // Time is measured from here because setup itself moves the Robolectric clock forward.
        long created = SystemClock.uptimeMillis();
        // The fades and the slide (2.5 s) play while the splash is set up.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Idles until 3900 ms after creation: if setup used 2500 ms, this idles 1400 ms more.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(created + 3900 - SystemClock.uptimeMillis()));
        assertNull(started(MainActivity.class));
        // Reaches 4100 ms after creation, so the handover must fall between 3900 and 4100 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = started(MainActivity.class);
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.webView);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.app_name)).getText().toString());
    }
}
