/*
 * A Runnable that, depending on kind, either re-enables the About screen's test-notification
 * button or moves from the current activity to MainActivity.
 */
package tasks;

import android.app.Activity;
import android.content.Intent;

import com.cyvedex.member.AboutActivity;
import com.cyvedex.member.MainActivity;
import com.cyvedex.member.R;

public final class TaskRunnable implements Runnable {
    // 1: give the About screen's test button back, otherwise: leave the splash for MainActivity.
    public final int kind;
    public final Activity activity;

    public TaskRunnable(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 1:
                // Kind 1 requires activity to be an AboutActivity; any other activity makes this
                // cast throw ClassCastException.
                AboutActivity aboutActivity = (AboutActivity) this.activity;
                aboutActivity.testNotificationButton.setEnabled(true);
                aboutActivity.testNotificationButton.setText(R.string.test_notification);
                break;
            default:
                this.activity.startActivity(new Intent(this.activity, MainActivity.class));
                // Finishing after starting MainActivity keeps the previous screen out of the back
                // stack.
                this.activity.finish();
                break;
        }
    }
}
