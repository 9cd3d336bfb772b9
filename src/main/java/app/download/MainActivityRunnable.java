package app.download;

import android.webkit.WebView;
import android.widget.TextView;

import com.cyvedex.member.MainActivity;

import java.util.Timer;

import runtime.RuntimeChecks;

public final class MainActivityRunnable implements Runnable {
    // 0: reload the page, 1: show the fallback header, otherwise: fetch info and start the refresh timer.
    public final int kind;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int i1) {
        this.kind = i1;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                int i = MainActivity.INITIAL_VALUE;
                MainActivity activity = this.activity;
                RuntimeChecks.checkParameterNotNull(activity, "this$0");
                WebView webView = activity.webView;
                if (webView == null) {
                    RuntimeChecks.throwUninitialized("webView");
                    throw null;
                }
                // A reload clears the offline flag and the retry counter, so the next failure
                // starts counting from zero.
                webView.loadUrl("https://members.example/member/");
                activity.offlineShown = false;
                activity.retryCount = 0;
                break;
            case 1:
                int i2 = MainActivity.INITIAL_VALUE;
                MainActivity activity2 = this.activity;
                RuntimeChecks.checkParameterNotNull(activity2, "this$0");
                TextView textView = activity2.tvScrollingText;
                if (textView != null) {
                    // Fallback header shown when the header response can't be parsed.
                    textView.setText("🤔");
                    break;
                } else {
                    RuntimeChecks.throwUninitialized("tvScrollingText");
                    throw null;
                }
            default:
                MainActivity mainActivity = this.activity;
                mainActivity.fetchMemberInfo();
                // Each run starts its own Timer, whose task runs on that Timer's thread. The first
                // run is immediate, then every requestTimeoutMs ms. A period of zero or less
                // throws IllegalArgumentException. The activity keeps only its latest Timer: the
                // previous one is cancelled here, and onDestroy cancels the last.
                if (mainActivity.refreshTimer != null) {
                    mainActivity.refreshTimer.cancel();
                }
                mainActivity.refreshTimer = new Timer();
                mainActivity.refreshTimer.scheduleAtFixedRate(new PeriodicRefreshTask(mainActivity), 0L, mainActivity.requestTimeoutMs);
                break;
        }
    }
}
