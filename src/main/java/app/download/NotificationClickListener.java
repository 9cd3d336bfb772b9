/*
 * A click listener that takes the user from NotificationActivity back to MainActivity.
 */
package app.download;

import android.content.Intent;
import android.view.View;

import com.cyvedex.member.MainActivity;
import com.cyvedex.member.NotificationActivity;

public final class NotificationClickListener implements View.OnClickListener {
    // 0: OK on NotificationActivity, back to MainActivity.
    public final int kind;
    public final NotificationActivity activity;

    public NotificationClickListener(int kind, NotificationActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // MainActivity is started first, and then finish() closes NotificationActivity so that
        // Back does not return to it.
        this.activity.startActivity(new Intent(this.activity, MainActivity.class));
        this.activity.finish();
    }
}
