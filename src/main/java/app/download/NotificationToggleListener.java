/*
 * Reacts to the notification switch on AboutActivity. Turning it on below API 33 only shows a
 * snackbar. On API 33 and above it launches the POST_NOTIFICATIONS request unless that permission
 * is already granted. Turning it off only shows a snackbar, and no setting is stored here.
 */
package app.download;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.cyvedex.member.AboutActivity;

public final class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
    // 0: notification toggle on AboutActivity.
    public final int kind;
    /**
     * Must be an AboutActivity for kind 0, or the cast throws ClassCastException.
     */
    public final KeyEvent.Callback target;

    public NotificationToggleListener(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Only kind 0 has a branch; any other kind does nothing.
        switch (this.kind) {
            case 0:
                int i2 = AboutActivity.INITIAL_VALUE;
                AboutActivity aboutActivity = (AboutActivity) this.target;
                if (z) {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33, so nothing
                    // needs requesting below that.
                    if (Build.VERSION.SDK_INT < 33) {
                        aboutActivity.showSnackbar("Notifications enabled", false);
                    } else if (ContextCompat.checkSelfPermission(aboutActivity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        // The switch stays checked while the request runs; the launcher's result
                        // callback decides its final state.
                        aboutActivity.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                    } else {
                        aboutActivity.showSnackbar("Notifications already enabled", false);
                    }
                } else {
                    aboutActivity.showSnackbar("Notifications disabled", false);
                }
                break;
        }
    }
}
