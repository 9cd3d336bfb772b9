package app.download;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvedex.member.MainActivity;

public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Every URL goes to handleCustomUrl, which loads it or hands it to another app.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        this.activity.handleCustomUrl(view, request.getUrl().toString());
        return true;
    }

    // Only a failed main page is retried; a failed image or script is not.
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            this.activity.retryLoad();
        }
    }
}
