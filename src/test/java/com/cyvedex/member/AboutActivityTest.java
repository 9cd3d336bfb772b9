/*
 * Robolectric tests of AboutActivity, using AppTestBase's portal and helpers. They cover the name
 * and version labels, the notification toggle's permission flow and snackbars, and the
 * test-notification button's worker run. They also cover the Back button, the update check's
 * dialogs and error snackbars, and how a snackbar is placed, replaced and timed out.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AboutActivityTest extends AppTestBase {
    /**
     * The update check's URL; each test serves its own answer here before clicking.
     */
    static final String UPDATE = "https://members.example/member/app_version.json";

    AboutActivity start() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    int tint(AboutActivity activity) {
        // A snackbar's colour is read as its background tint's default colour, which
        // assertSnackbar compares with the resolved colour resource.
        return snackbar(activity).getBackgroundTintList().getDefaultColor();
    }

    void assertSnackbar(AboutActivity activity, String text, int color) {
        assertEquals(text, snackbarText(activity));
        assertEquals(activity.getColor(color), tint(activity));
    }

    @Test
    public void showsNameVersionAndTheToggleAsThePermissionStands() {
        AboutActivity activity = start();
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Version 1.0", activity.appVersionTextView.getText().toString());
        // Without POST_NOTIFICATIONS the toggle starts off. A new activity started after granting
        // it starts on, so the toggle reads the permission when the screen is created.
        assertFalse(activity.notificationToggle.isChecked());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(start().notificationToggle.isChecked());
    }

    @Test
    public void toggleAsksForThePermissionAndFollowsTheAnswer() {
        AboutActivity activity = start();
        activity.notificationToggle.setChecked(true);
        // Checking the toggle makes the activity request the permission. Feeding the request code
        // back lets BaseActivity route the answer through the registry to the toggle.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.notificationToggle.isChecked());
        assertSnackbar(activity, "Notifications enabled", R.color.green);

        // The same request code answered with a denial unchecks the toggle again and shows the red
        // snackbar.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(activity.notificationToggle.isChecked());
        assertSnackbar(activity, "Notifications disabled. Enable in Settings.", R.color.red);

        // With the permission already held, checking reports that it is already enabled, and
        // unchecking reports the change.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.notificationToggle.setChecked(true);
        assertEquals("Notifications already enabled", snackbarText(activity));
        activity.notificationToggle.setChecked(false);
        assertEquals("Notifications disabled", snackbarText(activity));
    }

    @Test
    public void testNotificationRunsTheWorkerAndGivesTheButtonBack() throws Exception {
        AboutActivity activity = start();
        // A stored date is planted so that the click can be seen to clear the whole preferences
        // file.
        app.getSharedPreferences("DMWO_Prefs", 0).edit().putString("last_processed_date", "2026-01-01").commit();
        activity.testNotificationButton.performClick();
        assertFalse(activity.testNotificationButton.isEnabled());
        assertEquals("Loading...", activity.testNotificationButton.getText().toString());
        assertTrue(app.getSharedPreferences("DMWO_Prefs", 0).getAll().isEmpty());
        // Exactly one work request tagged with the worker's class name must be enqueued.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorker.class.getName()).get().size());
        assertEquals("নটিফিকেশন চেক করুন!", snackbarText(activity));
        // Two seconds of looper time run the posted task that re-enables the button and restores
        // its label.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(activity.testNotificationButton.isEnabled());
        assertEquals(activity.getString(R.string.test_notification), activity.testNotificationButton.getText().toString());
    }

    @Test
    public void backReturnsToMain() {
        AboutActivity activity = start();
        activity.backButton.performClick();
        assertNotNull(started(MainActivity.class));
        assertTrue(activity.isFinishing());
    }

    /** Clicks "check update" and waits until the button is back. */
    AboutActivity checkUpdate() throws Exception {
        AboutActivity activity = start();
        activity.checkUpdateButton.performClick();
        assertFalse(activity.checkUpdateButton.isEnabled());
        assertEquals("Checking...", activity.checkUpdateButton.getText().toString());
        // Waits until the button is enabled again, after the portal's answer or the failure has
        // been handled.
        await(() -> activity.checkUpdateButton.isEnabled());
        assertEquals("🔎 অ্যাপ আপডেট", activity.checkUpdateButton.getText().toString());
        return activity;
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        // Version 1.1 against the installed 1.0 counts as newer, so a dialog offers the download.
        portal.serve(UPDATE, "{\"latest_android_version\":\"1.1\",\"download_url\":\"https://members.example/app.apk\"}");
        checkUpdate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the download URL with ACTION_VIEW and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://members.example/app.apk", view.getDataString());
        assertFalse(dialog.isShowing());

        // With 1.9 installed and 1.10 served, a dialog still appears. This shows that versions are
        // compared part by part as numbers, not as strings or decimals, where 1.10 would be older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        portal.serve(UPDATE, "{\"latest_android_version\":\"1.10\",\"download_url\":\"https://members.example/app.apk\"}");
        checkUpdate();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateCheckReportsNoUpdateBadAnswersAndFailures() throws Exception {
        portal.serve(UPDATE, "{\"latest_android_version\":\"1.0\",\"download_url\":\"https://members.example/app.apk\"}");
        assertSnackbar(checkUpdate(), "আপনার ডিভাইসে নতুন ভার্সান ইনস্টল করা আছে", R.color.green);
        // Equal versions give the green up-to-date snackbar. An answer without
        // latest_android_version gives the generic red error, and a stopped portal gives the
        // request-failure message.
        portal.serve(UPDATE, "{\"download_url\":\"https://members.example/app.apk\"}");
        assertSnackbar(checkUpdate(), "কিছু সমস্যা হয়েছে", R.color.red);
        portal.stop();
        assertSnackbar(checkUpdate(), "আপডেট চেক করায় সমস্যা হয়েছে", R.color.red);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void snackbarSitsAtTheBottomIsReplacedAndHidesAfterItsTime() {
        AboutActivity activity = start();
        activity.showSnackbar("first", false);
        FrameLayout first = snackbar(activity);
        // The cast shows that the bar got FrameLayout params with bottom gravity, the branch
        // SnackbarHelper takes for a parent that is not a CoordinatorLayout.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) first.getLayoutParams()).gravity);
        activity.showSnackbar("second", true);
        // Showing a second snackbar removes the first from its parent at once instead of queueing
        // it.
        assertNull(first.getParent());
        assertEquals("second", snackbarText(activity));
        // After 2749 ms the bar is still there, and 1 ms later it is gone. This matches the 2750
        // ms default duration, counted from the second show.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2749));
        assertNotNull(snackbar(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(snackbar(activity));
    }
}
