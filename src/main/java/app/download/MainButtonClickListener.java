/*
 * Click listener for two MainActivity buttons, picking the action from kind. Kind 0 opens
 * AboutActivity. Any other kind clears DMWO_Prefs and enqueues a one-time NotificationWorker.
 */
package app.download;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.cyvedex.member.AboutActivity;
import com.cyvedex.member.MainActivity;
import com.cyvedex.member.NotificationWorker;

import runtime.RuntimeChecks;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public final class MainButtonClickListener implements View.OnClickListener {
    // 0: open AboutActivity, otherwise: enqueue a test NotificationWorker.
    public final int kind;
    public final MainActivity activity;

    public MainButtonClickListener(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.kind) {
            case 0:
                int i2 = MainActivity.INITIAL_VALUE;
                RuntimeChecks.checkParameterNotNull(this.activity, "this$0");
                // MainActivity is not finished here, so Back returns to it.
                this.activity.startActivity(new Intent(this.activity, (Class<?>) AboutActivity.class));
                break;
            default:
                int i3 = MainActivity.INITIAL_VALUE;
                // Same steps as kind 0 in AboutButtonClickListener, but with no button state,
                // snackbar or delayed runnable.
                this.activity.getSharedPreferences("DMWO_Prefs", 0).edit().clear().apply();
                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationWorker.class).build();
                WorkManager.getInstance(this.activity).enqueue(workRequest);
                Log.i("MainActivity", "Enqueued one-time NotificationWorker for testing");
                break;
        }
    }
}
