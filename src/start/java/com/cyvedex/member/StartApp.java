/*
 * Runs the app end to end under Robolectric. PortalStub answers the header, version and
 * notification URLs, and the host gets WorkManager and a Wi-Fi network. The test starts the splash
 * screen, follows it to MainActivity, and waits for the header and two notifications. It then
 * prints the main screen, the About screen and each posted notification.
 */
package com.cyvedex.member;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import portal.PortalStub;

/**
 * The start example: Robolectric plays the Android host, the portal stub plays the portal. It starts
 * the app from its launcher activity and prints what a member would see. Run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The notification feed holds two messages, which is why the wait below looks for at least
        // two posted notifications.
        PortalStub portal = PortalStub.start(Files.createTempDirectory("portal"))
            .serve("https://app.example/portal/json_info.php", "{\"headerText\":\"Welcome to the member portal\"}")
            .serve("https://members.example/member/app_version.json", "{\"latest_android_version\":\"1.0\",\"download_url\":\"https://members.example/app.apk\"}")
            .serve("https://welfare-portal.example/member/master/notification.json",
                "[{\"date\":\"2026-11-30\",\"Message\":\"The general meeting moves to 12 December.\"},"
                + "{\"date\":\"2026-12-10\",\"Message\":\"Welfare grants open for applications.\"}]");

        // The host: WorkManager through the manifest's provider, and a Wi-Fi network.
        Application app = RuntimeEnvironment.getApplication();
        // Running the startup provider initialises WorkManager the way the manifest declares, so
        // the app can enqueue its periodic worker.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cyvedex.member.androidx-startup");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Gives the active network internet capability over Wi-Fi, so connectivity checks see a
        // connected network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Advancing the main looper four seconds lets the splash's posted work start MainActivity,
        // and the intent it started is then used to build MainActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        // The header and the periodic NotificationWorker's first run answer from the portal stub.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Polls up to 250 times, sleeping 20 ms of real time each round (about five seconds in
        // all). It stops once the header differs from "Example Portal" and at least two
        // notifications exist. Idling the looper after each sleep delivers the responses posted
        // back to the main thread.
        for (int i = 0; i < 250 && (main.tvScrollingText.getText().toString().equals("Example Portal")
                || shadowOf(notifications).getAllNotifications().size() < 2); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // If the wait ran out, these lines print whatever state was reached; nothing here fails
        // the run.
        System.out.println("Main screen header: " + main.tvScrollingText.getText());
        System.out.println("Main screen WebView: " + shadowOf(main.webView).getLastLoadedUrl());

        // The About screen is built directly rather than reached through a click in MainActivity.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        System.out.println("About screen: " + ((TextView) about.findViewById(R.id.app_name)).getText()
            + ", " + about.appVersionTextView.getText() + ", notifications toggle "
            + (about.notificationToggle.isChecked() ? "on" : "off"));

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        System.out.println("Notifications posted by NotificationWorker: " + posted.size());
        for (Notification notification : posted) {
            // Prints each notification's title and big-text extras on one line.
            System.out.println("  " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ": " + notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        }
        // This line is reached only when nothing above has thrown.
        portal.stop();
    }
}
