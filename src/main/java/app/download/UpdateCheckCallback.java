/*
 * Handles the Volley reply to the update check and the result of the notification permission
 * request on AboutActivity. On reply or error, the update button is re-enabled and relabelled
 * first. A successful reply then compares latest_android_version with the installed versionName
 * through compareVersions, and opens the update dialog only when the remote version sorts later.
 * The permission result sets the notification switch to match the grant.
 */
package app.download;

import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.TextView;

import app.activityresult.ResultCallback;

import com.cyvedex.member.AboutActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import runtime.RuntimeChecks;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class UpdateCheckCallback implements ResultCallback, Response.Listener, Response.ErrorListener {
    public final AboutActivity activity;

    public UpdateCheckCallback(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object obj) {
        // The button is restored before parsing, so it comes back even when the JSON lacks a key.
        int i = AboutActivity.INITIAL_VALUE;
        AboutActivity aboutActivity = this.activity;
        TextView textView = aboutActivity.checkUpdateButton;
        if (textView == null) {
            RuntimeChecks.throwUninitialized("checkUpdateButton");
            throw null;
        }
        textView.setEnabled(true);
        TextView textView2 = aboutActivity.checkUpdateButton;
        if (textView2 == null) {
            RuntimeChecks.throwUninitialized("checkUpdateButton");
            throw null;
        }
        textView2.setText("🔎 অ্যাপ আপডেট");
        try {
            // Both keys must be present, or JSONException skips straight to the error snackbar.
            String string = ((JSONObject) obj).getString("latest_android_version");
            String string2 = ((JSONObject) obj).getString("download_url");
            String str;
            try {
                // A null versionName or a missing package both become "Unknown". Example: remote
                // "2.0" against "Unknown" compares "2" with "Unknown" as Strings, and '2' sorts
                // before 'U', so the result is negative and the no-update snackbar shows.
                str = aboutActivity.getPackageManager().getPackageInfo(aboutActivity.getPackageName(), 0).versionName;
                if (str == null) {
                    str = "Unknown";
                }
            } catch (PackageManager.NameNotFoundException unused) {
                str = "Unknown";
            }
            // The versions are compared part by part between the dots. Example: "1.10" against
            // installed "1.9" sorts later, so the dialog opens.
            if (compareVersions(string, str) > 0) {
                aboutActivity.showUpdateDialog(string2);
            } else {
                aboutActivity.showSnackbar("আপনার ডিভাইসে নতুন ভার্সান ইনস্টল করা আছে", false);
            }
        } catch (JSONException e) {
            Log.e("AboutActivity", "JSON error: " + e.getMessage());
            aboutActivity.showSnackbar("কিছু সমস্যা হয়েছে", true);
        }
    }

    // Parts that are both digits compare as numbers, others (such as "Unknown") as Strings. A
    // missing part is empty, so a version sorts after its own prefix.
    static int compareVersions(String version, String installed) {
        // String.split drops trailing empty strings, so "1.2." gives two parts, but a leading dot
        // keeps an empty first part.
        String[] parts = version.split("\\.");
        String[] installedParts = installed.split("\\.");
        // Loops to the longer length, padding the shorter version with "". Example: "1.2" against
        // "1.2.0" compares "" with "0" as Strings at the third part, giving -1.
        for (int k = 0; k < Math.max(parts.length, installedParts.length); k++) {
            String part = k < parts.length ? parts[k] : "";
            String installedPart = k < installedParts.length ? installedParts[k] : "";
            // Up to 18 digits always fits in a long, so parseLong cannot overflow. A longer or
            // non-digit part falls back to String order. Example: "10" against "9" compares as
            // numbers and gives 1, while "1a" against "1" compares as Strings.
            int result = part.matches("\\d{1,18}") && installedPart.matches("\\d{1,18}")
                ? Long.compare(Long.parseLong(part), Long.parseLong(installedPart))
                : part.compareTo(installedPart);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Restores the button the same way as onResponse, then logs the Volley message and shows an
     * error snackbar with the true flag.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        int i = AboutActivity.INITIAL_VALUE;
        AboutActivity aboutActivity = this.activity;
        TextView textView = aboutActivity.checkUpdateButton;
        if (textView == null) {
            RuntimeChecks.throwUninitialized("checkUpdateButton");
            throw null;
        }
        textView.setEnabled(true);
        TextView textView2 = aboutActivity.checkUpdateButton;
        if (textView2 == null) {
            RuntimeChecks.throwUninitialized("checkUpdateButton");
            throw null;
        }
        textView2.setText("🔎 অ্যাপ আপডেট");
        Log.e("AboutActivity", "Volley error: " + error.getMessage());
        aboutActivity.showSnackbar("আপডেট চেক করায় সমস্যা হয়েছে", true);
    }

    // Result of the notification permission request.
    @Override
    public void onResult(Object obj) {
        // Unboxes the launcher's Boolean result; true means the permission was granted.
        boolean booleanValue = (Boolean) obj;
        int i = AboutActivity.INITIAL_VALUE;
        AboutActivity aboutActivity = this.activity;
        RuntimeChecks.checkParameterNotNull(aboutActivity, "this$0");
        if (booleanValue) {
            SwitchMaterial view = aboutActivity.notificationToggle;
            if (view == null) {
                RuntimeChecks.throwUninitialized("notificationToggle");
                throw null;
            }
            // setChecked calls any OnCheckedChangeListener on the switch only when the state
            // actually changes. Setting true on an already checked switch does nothing more.
            view.setChecked(true);
            aboutActivity.showSnackbar("Notifications enabled", false);
            Log.i("AboutActivity", "Notification permission granted");
            return;
        }
        SwitchMaterial view2 = aboutActivity.notificationToggle;
        if (view2 == null) {
            RuntimeChecks.throwUninitialized("notificationToggle");
            throw null;
        }
        // A denial unchecks the switch the user just turned on, keeping it in step with the real
        // permission.
        view2.setChecked(false);
        aboutActivity.showSnackbar("Notifications disabled. Enable in Settings.", true);
        Log.i("AboutActivity", "Notification permission denied");
    }
}
