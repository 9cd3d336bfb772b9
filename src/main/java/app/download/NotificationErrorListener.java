/*
 * A Volley error listener that writes the failed request's message to the log under the
 * NotificationWorker tag.
 */
package app.download;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NotificationErrorListener implements Response.ErrorListener {
    // 0: the notification feed's request failed; it is only logged.
    public final int kind;

    public NotificationErrorListener(int kind) {
        this.kind = kind;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError error) {
        // getMessage() can be null, and the string concatenation then logs the word null.
        Log.e("NotificationWorker", "Error fetching notifications: " + error.getMessage());
    }
}
