/*
 * Packs one or several permission names into a request intent and turns the returned grant results
 * into a Boolean or a per-permission map. BaseActivity reads and writes the same extras in both
 * directions.
 */
package contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import contract.ActivityResultContract;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestPermissionContract extends ActivityResultContract {
    public static final String ACTION_REQUEST_PERMISSIONS = "contracts.action.REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "contracts.extra.PERMISSIONS";
    public static final String EXTRA_PERMISSION_GRANT_RESULTS = "contracts.extra.PERMISSION_GRANT_RESULTS";
    // 1: several permissions (String[] in, Map<String, Boolean> out), otherwise: one (String in, Boolean out).
    public final int kind;

    public RequestPermissionContract(int kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        // With kind 1 the input must already be a String[]; otherwise a single String is wrapped,
        // so the intent always carries an array.
        String[] permissions = kind == 1 ? (String[]) input : new String[]{(String) input};
        return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, permissions);
    }

    /**
     * A cancelled request comes back without grant results and gives an empty map or false.
     */
    @Override
    public Object parseResult(Intent data, int resultCode) {
        String[] permissions = null;
        int[] grantResults = null;
        // Any result other than RESULT_OK, or null data, leaves both arrays null and leads to the
        // empty answer below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            permissions = data.getStringArrayExtra(EXTRA_PERMISSIONS);
            grantResults = data.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
        }
        if (permissions == null || grantResults == null) {
            return kind == 1 ? Collections.emptyMap() : Boolean.FALSE;
        }
        if (kind != 1) {
            // Only the first grant result counts, and an empty array counts as not granted.
            return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        Map<String, Boolean> result = new LinkedHashMap<>();
        // The loop stops at the shorter array, so a permission without a grant result is left out.
        // For example, [CAMERA, RECORD_AUDIO] with [GRANTED] gives {CAMERA=true}. The
        // LinkedHashMap keeps the request order.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }
}
