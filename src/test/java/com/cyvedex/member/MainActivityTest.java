/*
 * Drives MainActivity under Robolectric against the portal stub. Connectivity decides whether the
 * portal URL or the offline asset loads. The header comes from the portal's JSON through a Timer
 * and a network queue, with a retry counter that resets on success. Other tests cover how the
 * WebViewClient routes links and handles errors, the file chooser, downloads, back navigation,
 * permission requests, unique periodic WorkManager work and the two buttons. The tests read and
 * set the activity's fields directly and check the results through the shadows of the WebView,
 * toasts, started intents and the package manager.
 */
package com.cyvedex.member;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import app.download.MainActivityRunnable;

import com.android.volley.NetworkDispatcher;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
    /**
     * Order matters: the test compares these to the requested array element by element.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.SCHEDULE_EXACT_ALARM};

    MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String url(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    String header(MainActivity activity) {
        return activity.tvScrollingText.getText().toString();
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // The proxy answers getUrl with the parsed URL and every other method with mainFrame. That
        // suits isForMainFrame and the other boolean getters; any call that expects another type
        // would fail.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
            (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void loadsThePortalOnlineAndTheOfflinePageWithoutNetwork() {
        // Only create runs, and online has not been called, so the offline asset and its header
        // are expected.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("file:///android_asset/offline.html", url(offline));
        assertEquals("No Internet Connection", header(offline));

        online();
        // Now the network reports internet over Wi-Fi, so a new activity loads the portal instead.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("https://app.example/portal/", url(activity));
        assertEquals("Example Portal", header(activity));
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_logo)).getDrawable());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        assertTrue(activity.webView.getSettings().supportZoom());
        // The user agent is replaced outright by this fixed string, not appended to the default.
        assertEquals("ExamplePortal", activity.webView.getSettings().getUserAgentString());
    }

    @Test
    public void headerComesFromThePortalOrFallsBack() throws Exception {
        online();
        // A snapshot of the threads before the activity starts; new threads are counted against
        // it.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // java.util.Timer names its threads "Timer-N", so exactly one new timer must exist after
        // setup.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count());
        await(() -> header(activity).equals("Welcome, member"));
        portal.serve("https://app.example/portal/json_info.php", "{\"headerText\":\"Dues are due\"}");
        // The counter is set to 2 before a successful fetch, which must reset it to 0.
        activity.retryCount = 2;
        activity.fetchMemberInfo();
        await(() -> header(activity).equals("Dues are due"));
        assertEquals(0, activity.retryCount);

        // JSON without headerText must fall back to the fixed symbol below.
        portal.serve("https://app.example/portal/json_info.php", "{\"title\":\"none\"}");
        activity.fetchMemberInfo();
        await(() -> header(activity).equals("🤔"));

        // Deleting the served file makes the stub answer with a client error, so the toast names
        // Volley's ClientError and the header shows the first of three retries.
        Files.delete(portal.folder.resolve("app.example/portal/json_info.php"));
        activity.fetchMemberInfo();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ClientError"));
        assertEquals("Slow network, retrying... (1/3)", header(activity));

        // With the stub stopped, the connection is refused and the error becomes a
        // ConnectException.
        portal.stop();
        activity.fetchMemberInfo();
        await(() -> ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertTrue(header(activity).startsWith("Slow network, retrying..."));

        new MainActivityRunnable(activity, 2).run();
        // Destroy must end the timer threads; the wait below polls because threads stop
        // asynchronously.
        controller.destroy();
        // Only the periodic worker's own queue, with its 4 network threads, may outlive the screen.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-"))
            && Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t instanceof NetworkDispatcher).count() <= 4);
    }

    @Test
    public void retriesThreeTimesThenGivesUp() {
        online();
        MainActivity activity = start();
        // Each of the first three calls shows its attempt number: 1/3, 2/3, 3/3.
        for (int n = 1; n <= 3; n++) {
            activity.retryLoad();
            assertEquals("Slow network, retrying... (" + n + "/3)", header(activity));
        }
        // The fourth call gives up: it loads the offline asset and shows the timeout header.
        activity.retryLoad();
        assertEquals("file:///android_asset/offline.html", url(activity));
        assertEquals("Network timeout", header(activity));
        // After 2000 ms of looper time, a delayed load of the members site URL must have run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("https://members.example/member/", url(activity));

        // With the counter already at 3, an error on a subresource must be ignored, while one on
        // the main frame must lead to the timeout header.
        activity.retryCount = 3;
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, request("https://x.example/a.png", false), null);
        assertEquals("https://members.example/member/", url(activity));
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, request("https://app.example/portal/", true), null);
        assertEquals("Network timeout", header(activity));
    }

    @Test
    public void linksGoToTheirAppsOrTheWebView() {
        online();
        MainActivity activity = start();
        WebView view = activity.webView;
        // A tel link with no handling app still counts as handled (true) and only shows the toast.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("tel:+15550100", true)));
        assertEquals("No app available to handle this action", ShadowToast.getTextOfLatestToast());

        // Registers a fake activity for view, dial and sendto on these schemes, so the links below
        // resolve to an app.
        ComponentName app = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {Intent.ACTION_VIEW, Intent.ACTION_DIAL, Intent.ACTION_SENDTO}) filter.addAction(action);
        for (String scheme : new String[] {"https", "whatsapp", "tel", "mailto"}) filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);

        // The columns are the clicked link, the expected action, data and package, with null
        // meaning no package is set. In the first row the custom scheme becomes a web send link:
        // the phone "+1 (555) 010" is decoded and reduced to the digits 1555010, and message is
        // renamed to text and stays encoded.
        String[][] links = {
            {"myapp://whatsapp?phone=%2B1%20(555)%20010&message=hi%20there", Intent.ACTION_VIEW, "https://api.whatsapp.com/send?phone=1555010&text=hi%20there", "com.whatsapp"},
            {"whatsapp://send?phone=1", Intent.ACTION_VIEW, "whatsapp://send?phone=1", "com.whatsapp"},
            {"tel:+15550100", Intent.ACTION_DIAL, "tel:+15550100", null},
            {"mailto:office@members.example", Intent.ACTION_SENDTO, "mailto:office@members.example", null}};
        for (String[] link : links) {
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(link[0], true));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[1], intent.getAction());
            assertEquals(link[2], intent.getDataString());
            assertEquals(link[3], intent.getPackage());
        }
        // A plain https link must load inside the WebView rather than start an activity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("https://app.example/portal/news", true));
        assertEquals("https://app.example/portal/news", url(activity));
    }

    /** The WebView provider's part, which Robolectric lacks: the picked file, or null when cancelled. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Only RESULT_OK with a data intent gives a one-element array; a cancel, or OK without
            // data, gives null.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserIsAnsweredOnceAndDroppedWithoutAPicker() {
        MainActivity activity = start();
        Uri[][] answer = new Uri[1][];
        boolean[] answered = {false};
        ValueCallback<Uri[]> callback = uris -> {
            answer[0] = uris;
            answered[0] = true;
        };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        // True means the activity kept the callback and started the picker with request code 100.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, params));
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).receiveResult(params.createIntent(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        assertEquals(Arrays.asList(Uri.parse("content://docs/1")), Arrays.asList(answer[0]));
        // The callback is cleared once it has been answered, so a later result cannot reach it
        // again.
        assertNull(activity.getFileChooserCallback());

        answered[0] = false;
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, params);
        // Cancelling still answers the callback, with null, so the page is not left waiting.
        shadowOf(activity).receiveResult(params.createIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
        assertNull(answer[0]);

        // With activity checks on, starting an intent that no activity resolves throws. The
        // chooser must then return false and keep no callback.
        shadowOf(app).checkActivities(true);
        assertFalse(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, params));
        assertNull(activity.getFileChooserCallback());
    }

    @Test
    public void downloadsAreEnqueuedAndBadOnesToasted() {
        MainActivity activity = start();
        // The arguments are the URL, user agent, content disposition, MIME type and length. The
        // title must come from the filename in the disposition, and the request must carry a
        // User-Agent header.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://app.example/files/card.pdf", "ExamplePortal", "attachment; filename=\"card.pdf\"", "application/pdf", 10);
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals("card.pdf", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("User-Agent"));
        assertEquals("Downloading file...", ShadowToast.getTextOfLatestToast());

        // DownloadManager.Request accepts only HTTP and HTTPS URIs, so an ftp link fails and its
        // message is shown after the toast's prefix.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("ftp://app.example/card.pdf", null, null, null, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed: "));
    }

    @Test
    public void backGoesThroughHistoryThenLeaves() {
        MainActivity activity = start();
        // While there is history, back must call goBack once and leave the activity open.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedAtOnceAndDeniedNotificationsToasted() {
        MainActivity activity = start();
        // Lets the work posted during startup run before the last permission request is read.
        shadowOf(getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        // The denied second entry, POST_NOTIFICATIONS, is what triggers the toast; the other two
        // are granted.
        activity.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[] {0, PackageManager.PERMISSION_DENIED, 0});
        assertEquals("Notifications disabled. Enable in Settings for updates.", ShadowToast.getTextOfLatestToast());

        // Once all three are granted, a new activity must request none.
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void periodicWorkIsEnqueuedOnceEveryTwelveHours() throws Exception {
        // Two starts enqueue the unique work twice, yet only one work item may exist.
        start();
        start();
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("DMWO_Notification_Work").get();
        assertEquals(1, work.size());
        long twelveHours = Duration.ofHours(12).toMillis();
        // Room rejects queries on the main thread by default, so the DAO call runs on a one-off
        // executor.
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(work.get(0).getId().toString())).get();
        // An interval and a flex both of 12 hours let each run fall anywhere within its 12-hour
        // window.
        assertEquals(twelveHours, spec.intervalDuration);
        assertEquals(twelveHours, spec.flexDuration);
    }

    @Test
    public void buttonsOpenAboutAndRunTheWorkerWithClearedPrefs() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_more_settings).performClick();
        assertNotNull(started(AboutActivity.class));

        // Seeds a key so the check below can tell that the button cleared the preferences.
        app.getSharedPreferences("DMWO_Prefs", 0).edit().putString("last_processed_date", "2026-01-01").commit();
        activity.findViewById(R.id.btn_member_privilege).performClick();
        assertTrue(app.getSharedPreferences("DMWO_Prefs", 0).getAll().isEmpty());
        // WorkManager tags each request with its worker's class name, so two items are expected:
        // the periodic work from startup and the one this button starts.
        assertEquals(2, WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorker.class.getName()).get().size());
    }
}
