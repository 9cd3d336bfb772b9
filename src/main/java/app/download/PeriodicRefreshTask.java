package app.download;

import com.cyvedex.member.MainActivity;

import java.util.TimerTask;

/**
 * Asks for the header again each time the Timer fires.
 */
public final class PeriodicRefreshTask extends TimerTask {
    public final MainActivity activity;

    public PeriodicRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override // java.util.TimerTask
    public final void run() {
        this.activity.fetchMemberInfo();
    }
}
