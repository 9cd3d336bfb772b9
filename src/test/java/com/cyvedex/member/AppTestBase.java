/*
 * Sets up and tears down the shared host for Robolectric tests. Before each test it takes the
 * application, runs the androidx.startup provider, and starts a portal stub that serves a header
 * JSON from a temporary folder. After each test it stops the stub and clears three static
 * singletons so the next test starts fresh. The helpers simulate a Wi-Fi connection, poll the main
 * looper until a condition holds, pull started-activity intents and read the snackbar shown in an
 * AboutActivity.
 */
package com.cyvedex.member;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.google.android.material.snackbar.SnackbarContentLayout;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import portal.PortalStub;

/** The host's part in every test: WorkManager through the manifest's provider, and the portal stub. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Its root is handed to PortalStub.start, so the served files live there and JUnit deletes
     * them after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    Application app;
    PortalStub portal;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cyvedex.member.androidx-startup");
        // Every test starts with this header served; a test may call serve again to replace the
        // answer, delete the file or stop the stub.
        portal = PortalStub.start(folder.getRoot().toPath())
            .serve("https://app.example/portal/json_info.php", "{\"headerText\":\"Welcome, member\"}");
    }

    /** WorkManager and androidx.startup keep their instance in statics: the next test starts them anew. */
    @After
    public void stopHost() throws Exception {
        portal.stop();
        for (String[] field : new String[][] {{"androidx.startup.AppInitializer", "sInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}, {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}}) {
            Field instance = Class.forName(field[0]).getDeclaredField(field[1]);
            instance.setAccessible(true);
            // A null target writes a static field; Class.forName or getDeclaredField throws if the
            // class or field is absent, which fails the teardown.
            instance.set(null, null);
        }
    }

    /**
     * Gives the active network internet capability on a Wi-Fi transport; without this call
     * MainActivity is expected to load its offline page.
     */
    void online() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Idles the main looper until the portal's answer has had its effect (10 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s bound; each round idles the main looper so callbacks
        // posted from network threads run before the next check.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Fails the test if the condition never turned true within the bound.
        assertTrue(done.getAsBoolean());
    }

    /** The latest started activity of this class, or null; the ones started after it are dropped. */
    static Intent started(Class<?> activity) {
        // Every intent this loop reads is taken off the queue, so intents passed over before a
        // match are lost to later calls; implicit intents with no component are skipped.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The snackbar on screen: its frame, or null. */
    static FrameLayout snackbar(AboutActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // ViewGroup.getChildAt returns null for index -1, so an empty content view also yields
        // null below.
        Object last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof FrameLayout && ((FrameLayout) last).getChildAt(0) instanceof SnackbarContentLayout ? (FrameLayout) last : null;
    }

    /**
     * Null when no snackbar is shown or its message view is missing.
     */
    static String snackbarText(AboutActivity activity) {
        FrameLayout bar = snackbar(activity);
        TextView message = bar == null ? null : ((SnackbarContentLayout) bar.getChildAt(0)).getMessageView();
        return message == null ? null : message.getText().toString();
    }
}
