/*
 * Tests helper classes through the app and Robolectric. An activity result that arrives while
 * AboutActivity is stopped is held until the next start and forgotten after destroy.
 * ActivityResult and IntentSenderRequest survive a parcel round trip, and LocaleListHolder parses
 * language tags. A coroutine's exception stops at LegacyUncaughtHandler, and ApiCompat registers
 * back callbacks and reads parcelables. NotificationCallback serves both as a content-commit
 * target for a view and as a factory for SQLite open helpers.
 */
package com.cyvedex.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;
import android.window.WindowOnBackInvokedDispatcher;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.activityresult.ActivityResult;
import app.activityresult.IntentSenderRequest;
import app.download.NotificationCallback;
import app.exception.LegacyUncaughtHandler;
import app.locale.ApiCompat;
import app.locale.LocaleListHolder;
import contracts.RequestPermissionContract;

import java.io.File;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

public class LibraryTest extends AppTestBase {
    /**
     * Writes the value and reads it back with its creator, so a field survives only if
     * writeToParcel writes it and the creator reads it in the same order.
     */
    static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding is required: without it the creator would start reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void resultWaitsForTheNextStartAndDestroyForgetsTheKey() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity activity = controller.get();
        // Takes the first request code the registry holds; the intent below is shaped as a
        // permission result for that code.
        int code = activity.resultRegistry.keyToRequestCode.values().iterator().next();
        // A grant result of 0 equals PackageManager.PERMISSION_GRANTED.
        Intent granted = new Intent().putExtra(RequestPermissionContract.EXTRA_PERMISSIONS, new String[] {Manifest.permission.POST_NOTIFICATIONS})
            .putExtra(RequestPermissionContract.EXTRA_PERMISSION_GRANT_RESULTS, new int[] {0});
        controller.pause().stop();
        // The registry accepts the result while the activity is stopped and returns true, but the
        // toggle must not change yet.
        assertTrue(activity.resultRegistry.dispatchResult(code, Activity.RESULT_OK, granted));
        assertFalse(activity.notificationToggle.isChecked());
        // The pending result is delivered on the next start, which checks the toggle.
        controller.start();
        assertTrue(activity.notificationToggle.isChecked());
        activity.notificationToggle.setChecked(false);
        // A second restart must not deliver the same result again, so the toggle stays unchecked.
        controller.stop().start();
        assertFalse(activity.notificationToggle.isChecked());
        controller.stop().destroy();
        // Destroy unregisters every key, so a late result for the old code is refused with false.
        assertTrue(activity.resultRegistry.keyToRequestCode.isEmpty());
        assertFalse(activity.resultRegistry.dispatchResult(code, Activity.RESULT_OK, granted));

        ActivityResult result = roundTrip(new ActivityResult(new Intent("picked").putExtra("n", 7), Activity.RESULT_OK), ActivityResult.CREATOR);
        assertEquals(Activity.RESULT_OK, result.resultCode);
        assertEquals(7, result.data.getIntExtra("n", 0));
        // A null data intent must come back as null; result code 5 has no meaning here.
        assertNull(roundTrip(new ActivityResult(null, 5), ActivityResult.CREATOR).data);
        // Robolectric's IntentSender has no binder to write, so the request goes without one.
        IntentSenderRequest back = roundTrip(new IntentSenderRequest(null, new Intent("fill"), 1, 2), IntentSenderRequest.CREATOR);
        assertEquals("fill", back.fillInIntent.getAction());
        assertEquals(1, back.flagsMask);
        assertEquals(2, back.flagsValues);
    }

    @Test
    public void localeListsFromLanguageTags() {
        // The trailing comma yields an empty third tag, and it counts: size 3.
        LocaleListHolder tags = LocaleListHolder.forLanguageTags("en,fr,");
        assertEquals(3, tags.impl.size());
        // Equality compares content: two separate parses of the same tags are equal, and a shorter
        // list is not.
        assertEquals(LocaleListHolder.forLanguageTags("en,fr,"), tags);
        assertNotEquals(LocaleListHolder.forLanguageTags("en"), tags);
        // Null and empty input both return the shared EMPTY instance, not a new one.
        assertSame(LocaleListHolder.EMPTY, LocaleListHolder.forLanguageTags(null));
        assertSame(LocaleListHolder.EMPTY, LocaleListHolder.forLanguageTags(""));
    }

    @Test
    public void coroutineExceptionStopsAtTheLegacyHandler() {
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = thread.getUncaughtExceptionHandler();
        // A one-slot array, because the lambda cannot assign a local variable.
        Throwable[] uncaught = {null};
        thread.setUncaughtExceptionHandler((t, e) -> uncaught[0] = e);
        try {
            // The Unconfined dispatcher runs the body at once on this thread, so the exception is
            // thrown inside launch. The handler in the scope's context receives it, the job ends
            // cancelled, and the thread's own handler must stay unused.
            Job job = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(new LegacyUncaughtHandler()), Dispatchers.getUnconfined(), CoroutineStart.DEFAULT,
                (scope, continuation) -> {
                    throw new IllegalStateException("boom");
                });
            assertTrue(job.isCancelled());
            assertNull(uncaught[0]);
        } finally {
            // Restores the thread's handler so later tests on this thread are unaffected.
            thread.setUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void apiCompatBackCallbacksAndTypedParcelable() {
        // Turns on Robolectric's OnBackInvokedCallback support, so the window's dispatcher records
        // callbacks that can be checked below.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        OnBackInvokedDispatcher dispatcher = ApiCompat.getBackDispatcher(activity);
        OnBackInvokedCallback callback = () -> { };
        WindowOnBackInvokedDispatcher window = activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher();
        ApiCompat.registerBackCallback(dispatcher, callback);
        assertSame(callback, window.getTopCallback());
        ApiCompat.unregisterBackCallback(dispatcher, callback);
        // After unregistering, the callback must no longer be the top one.
        assertNotSame(callback, window.getTopCallback());

        Bundle bundle = new Bundle();
        ActivityResult result = new ActivityResult(null, 3);
        bundle.putParcelable("key", result);
        // The bundle was never parcelled, so it still holds the same object and the lookup returns
        // that very instance.
        assertSame(result, ApiCompat.getParcelable("key", bundle));
    }

    @Test
    public void committedContentReachesTheView() {
        View view = new View(app);
        ContentInfoCompat[] received = {null};
        // Returning null consumes the whole payload, which makes commitContent report true.
        ViewCompat.setOnReceiveContentListener(view, new String[] {"image/*"}, (v, payload) -> {
            received[0] = payload;
            return null;
        });
        InputContentInfoCompat content = new InputContentInfoCompat(Uri.parse("content://images/1"), new ClipDescription("card", new String[] {"image/png"}), null);
        // The flags are 0 and there are no options; the payload must arrive marked as coming from
        // an input method, with the URI as its first clip item.
        assertTrue(new NotificationCallback(view).commitContent(content, 0, null));
        assertEquals(ContentInfoCompat.SOURCE_INPUT_METHOD, received[0].getSource());
        assertEquals(Uri.parse("content://images/1"), received[0].getClip().getItemAt(0).getUri());

        // Handing the payload back means nothing was consumed, so commitContent must report false.
        ViewCompat.setOnReceiveContentListener(view, new String[] {"image/*"}, (v, payload) -> payload);
        assertFalse(new NotificationCallback(view).commitContent(content, 0, null));
    }

    @Test
    public void databaseHelperLivesInTheNoBackupDirectory() {
        boolean[] created = {false};
        // Schema version 1; onCreate runs only when the database file is new.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                created[0] = true;
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        NotificationCallback factory = new NotificationCallback(app);
        // Helpers open lazily, so getWritableDatabase is what creates the file and calls onCreate.
        factory.create(SupportSQLiteOpenHelper.Configuration.builder(app).name("portal.db").callback(callback).build()).getWritableDatabase();
        assertTrue(created[0]);
        assertTrue(new File(app.getNoBackupFilesDir(), "portal.db").exists());
        // A configuration without a name must be rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> factory.create(SupportSQLiteOpenHelper.Configuration.builder(app).callback(callback).build()));
    }
}
