/*
 * Handles clicks for three AboutActivity buttons, choosing the action from the kind given at
 * construction. Kind 0 disables and relabels the test-notification button, clears DMWO_Prefs,
 * enqueues a one-time NotificationWorker, shows a snackbar and posts a TaskRunnable on the button
 * 2000 ms later. Kind 1 starts MainActivity, finishes this one and sets a slide transition. Any
 * other kind disables the update button and sends a Volley GET for the version JSON, with
 * UpdateCheckCallback handling both the reply and the error.
 */
package app.download;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyvedex.member.AboutActivity;
import com.cyvedex.member.MainActivity;
import com.cyvedex.member.NotificationWorker;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import runtime.RuntimeChecks;

import tasks.TaskRunnable;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public final class AboutButtonClickListener implements View.OnClickListener {
    // 0: test notification, 1: back to MainActivity, otherwise: check for update.
    public final int kind;
    public final AboutActivity activity;

    /**
     * The int selects the branch in onClick; every value other than 0 and 1 goes to the update
     * check.
     */
    public AboutButtonClickListener(AboutActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int i2 = AboutActivity.INITIAL_VALUE;
                AboutActivity activity2 = this.activity;
                TextView textView = activity2.testNotificationButton;
                // The view field is read and null-checked again before each use; an unassigned
                // button ends in throwUninitialized before any state changes.
                if (textView == null) {
                    RuntimeChecks.throwUninitialized("testNotificationButton");
                    throw null;
                }
                // The button is disabled and relabelled before the work is enqueued, so it shows
                // the loading state at once.
                textView.setEnabled(false);
                TextView textView2 = activity2.testNotificationButton;
                if (textView2 == null) {
                    RuntimeChecks.throwUninitialized("testNotificationButton");
                    throw null;
                }
                textView2.setText("Loading...");
                // Removes every key in DMWO_Prefs; apply() commits in memory at once and writes to
                // disk asynchronously, before the worker is enqueued.
                activity2.getSharedPreferences("DMWO_Prefs", 0).edit().clear().apply();
                // The request has no constraints or input data, so WorkManager may run it as soon
                // as it is scheduled.
                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationWorker.class).build();
                WorkManager.getInstance(activity2).enqueue(workRequest);
                Log.i("AboutActivity", "Enqueued one-time NotificationWorker for testing");
                activity2.showSnackbar("নটিফিকেশন চেক করুন!", false);
                TextView textView3 = activity2.testNotificationButton;
                if (textView3 == null) {
                    RuntimeChecks.throwUninitialized("testNotificationButton");
                    throw null;
                }
                // A view's postDelayed runs on the main thread, so TaskRunnable kind 1 gets the
                // activity there about two seconds after the click.
                textView3.postDelayed(new TaskRunnable(1, activity2), 2000L);
                break;
            case 1:
                int i3 = AboutActivity.INITIAL_VALUE;
                RuntimeChecks.checkParameterNotNull(this.activity, "this$0");
                // overridePendingTransition must come after startActivity and finish for the slide
                // animation to apply to this exit.
                this.activity.startActivity(new Intent(this.activity, (Class<?>) MainActivity.class));
                this.activity.finish();
                this.activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                int i5 = AboutActivity.INITIAL_VALUE;
                AboutActivity activity3 = this.activity;
                TextView textView4 = activity3.checkUpdateButton;
                if (textView4 == null) {
                    RuntimeChecks.throwUninitialized("checkUpdateButton");
                    throw null;
                }
                // Stays disabled until UpdateCheckCallback's onResponse or onErrorResponse re-enables it.
                textView4.setEnabled(false);
                TextView textView5 = activity3.checkUpdateButton;
                if (textView5 == null) {
                    RuntimeChecks.throwUninitialized("checkUpdateButton");
                    throw null;
                }
                textView5.setText("Checking...");
                // Each click builds a new RequestQueue. The null body makes this a plain GET. Two
                // separate UpdateCheckCallback instances act as the success listener and the error
                // listener.
                Volley.newRequestQueue(activity3).add(new JsonObjectRequest(Request.Method.GET, "https://members.example/member/app_version.json", null, new UpdateCheckCallback(activity3), new UpdateCheckCallback(activity3)));
                break;
        }
    }
}
