package app.download;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyvedex.member.MainActivity;

public final class AppWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AppWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The callback waits in fileChooserCallback until MainActivity.onActivityResult answers it
     * (request code 100). With no app to pick a file it is dropped and false is returned.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        this.activity.setFileChooserCallback(filePathCallback);
        try {
            this.activity.startActivityForResult(params.createIntent(), 100);
        } catch (ActivityNotFoundException e) {
            this.activity.setFileChooserCallback(null);
            return false;
        }
        return true;
    }
}
