/*
 * Runs NotificationWorker against a feed file served by the shared portal and checks what it
 * posts, what it saves and what the screens show. Notifications are read from Robolectric's shadow
 * NotificationManager. The last processed date is read from shared preferences. Each worker run is
 * awaited by watching for a new NotificationWorker log line. NotificationActivity and MainActivity
 * are checked for how they show and forward the message extra.
 */
package com.cyvedex.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

public class NotificationTest extends AppTestBase {
    static final String FEED = "https://welfare-portal.example/member/master/notification.json";

    /**
     * The shadow keeps every notification posted during the test, so later counts are running
     * totals across worker runs rather than per run.
     */
    List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Runs NotificationWorker through WorkManager and waits until the feed's answer was handled. */
    void runWorker(String logged) throws Exception {
        // The log count is taken before enqueueing, and the wait skips that many entries, so a
        // matching line left by an earlier run cannot end the wait early.
        int before = ShadowLog.getLogsForTag("NotificationWorker").size();
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(NotificationWorker.class).build());
        await(() -> ShadowLog.getLogsForTag("NotificationWorker").stream().skip(before).anyMatch(l -> l.msg.startsWith(logged)));
    }

    @Test
    @Config(instrumentedPackages = "app.download")
    public void workerPostsEachNewItemOnceAndSavesTheNewestDate() throws Exception {
        // Of the four items, one has the unparsable date "soon", and the assertions below expect
        // only the other three to be posted.
        portal.serve(FEED, "[{\"date\":\"2026-01-05\",\"Message\":\"Meeting moved\"},{\"date\":\"2026-01-20\",\"Message\":\"Bring ID\"},"
            + "{\"date\":\"2026-02-01\",\"Message\":\"Dues are due\"},{\"date\":\"soon\",\"Message\":\"?\"}]");
        // Waits for the line logged once the newest date is saved, which comes after the
        // notifications are posted.
        runWorker("Updated last processed date");
        assertEquals(3, posted().size());
        Notification first = posted().get(0);
        assertEquals("DMWO_NOTIFICATIONS", first.getChannelId());
        assertEquals(2131165332, first.getSmallIcon().getResId());
        assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("Example New Message", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Each notification's tap intent opens NotificationActivity and carries the same full
        // message that the notification shows as big text.
        for (Notification n : posted()) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString(), tap.getStringExtra("NOTIFICATION_MESSAGE"));
        }
        SharedPreferences prefs = app.getSharedPreferences("DMWO_Prefs", 0);
        // The newest of the three posted dates is kept as the mark for later runs.
        assertEquals("2026-02-01", prefs.getString("last_processed_date", null));

        // The same feed is run again and nothing new is posted, because no item is newer than the
        // saved date; the wait only goes as far as the fetch log.
        runWorker("Fetched JSON");
        assertEquals(3, posted().size());

        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        // Repeats the already saved item and adds one newer one, so exactly one more is posted,
        // bringing the total from 3 to 4.
        portal.serve(FEED, "[{\"date\":\"2026-02-01\",\"Message\":\"Dues are due\"},{\"date\":\"2026-03-01\",\"Message\":\"New hours\"}]");
        runWorker("Updated last processed date");
        assertEquals(4, posted().size());
        assertEquals("2026-03-01", prefs.getString("last_processed_date", null));
    }

    @Test
    public void failedFetchPostsNothingAndKeepsTheDate() throws Exception {
        // commit writes synchronously, so the date is stored before the worker reads it; this test
        // serves no feed, so the fetch fails.
        app.getSharedPreferences("DMWO_Prefs", 0).edit().putString("last_processed_date", "2026-01-01").commit();
        runWorker("Error fetching notifications");
        assertEquals(0, posted().size());
        assertEquals("2026-01-01", app.getSharedPreferences("DMWO_Prefs", 0).getString("last_processed_date", null));
    }

    @Test
    public void notificationScreenShowsTheMessageAndOkGoesToMain() {
        Intent tap = new Intent(app, NotificationActivity.class).putExtra("NOTIFICATION_MESSAGE", "Dues are due");
        NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertEquals("Dues are due", ((TextView) shown.findViewById(R.id.notificationMessage)).getText().toString());
        // Back starts MainActivity and finishes this screen.
        shown.findViewById(R.id.back_button).performClick();
        assertNotNull(started(MainActivity.class));
        assertTrue(shown.isFinishing());

        // Without the extra, the screen falls back to a fixed text.
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("No message available", ((TextView) empty.findViewById(R.id.notificationMessage)).getText().toString());

        // MainActivity hands a message extra on to NotificationActivity and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("NOTIFICATION_MESSAGE", "Hi")).setup().get();
        assertEquals("Hi", started(NotificationActivity.class).getStringExtra("NOTIFICATION_MESSAGE"));
        assertTrue(main.isFinishing());
    }
}
