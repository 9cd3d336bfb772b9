/*
 * Callbacks for MainActivity: the Volley response or error for the header request, and the result
 * map of a multiple-permissions request. On success the headerText goes to the main handler in an
 * ActionRunnable and retryCount is reset. A missing field posts the fallback-header runnable
 * instead. A network error posts an error runnable and calls retryLoad. Permission results are
 * logged one per entry.
 */
package app.download;

import actions.ActionRunnable;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.activityresult.ResultCallback;

import com.cyvedex.member.MainActivity;

import java.util.Map;
import java.util.Set;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import runtime.RuntimeChecks;

public final class MainActivityCallbacks implements ResultCallback, Response.Listener<JSONObject>, Response.ErrorListener {
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject obj) {
        int i = MainActivity.INITIAL_VALUE;
        MainActivity mainActivity = this.activity;
        Handler handler = mainActivity.mainHandler;
        // getString throws JSONException when headerText is absent or null. The catch takes any
        // Exception, so retryCount is reset only when the header was read.
        try {
            String string = ((JSONObject) obj).getString("headerText");
            // UI work goes through mainHandler and does not run in this callback.
            handler.post(new ActionRunnable(4, mainActivity, string));
            mainActivity.retryCount = 0;
        } catch (Exception e) {
            handler.post(new MainActivityRunnable(mainActivity, 1));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int i = MainActivity.INITIAL_VALUE;
        MainActivity mainActivity = this.activity;
        mainActivity.mainHandler.post(new ActionRunnable(3, error, mainActivity));
        // The error runnable is posted before retryLoad, so it is queued ahead of anything
        // retryLoad posts to the same handler.
        mainActivity.retryLoad();
    }

    // Result of the multiple-permissions request.
    @Override
    public void onResult(Object obj) {
        int i = MainActivity.INITIAL_VALUE;
        MainActivity activity = this.activity;
        RuntimeChecks.checkParameterNotNull(activity, "this$0");
        RuntimeChecks.checkParameterNotNull((Map) obj, "permissions");
        // Every permission logs one line. Only a denied POST_NOTIFICATIONS also shows a toast,
        // with duration 1, which is Toast.LENGTH_LONG.
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
            String permission = (String) entry.getKey();
            boolean granted = ((Boolean) entry.getValue()).booleanValue();
            Log.i("MainActivity", permission + ": " + (granted ? "granted" : "denied"));
            if (!granted && RuntimeChecks.areEqual(permission, "android.permission.POST_NOTIFICATIONS")) {
                Toast.makeText(activity, "Notifications disabled. Enable in Settings for updates.", 1).show();
            }
        }
    }
}
