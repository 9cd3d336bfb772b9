/*
 * Routes activity results and permission answers through one ActivityResultRegistry.
 * registerForActivityResult gives each registration its own key. onLaunch starts the contract's
 * intent under the registry's request code. Both result callbacks hand the answer to
 * dispatchResult, and a code is passed to the superclass only when the registry does not own it.
 */
package appcompat;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.activityresult.ActivityResultLauncher;
import app.activityresult.ResultCallback;

import contract.ActivityResultContract;

import contracts.RequestPermissionContract;

import registry.ActivityResultRegistry;

/**
 * The activities' base: launches contracts through the project's own result registry and hands
 * the results back to it.
 */
public class BaseActivity extends AppCompatActivity {
    public final ActivityResultRegistry resultRegistry = new ActivityResultRegistry() {
        @Override
        public void onLaunch(int requestCode, ActivityResultContract contract, Object input) {
            Intent intent = contract.createIntent(BaseActivity.this, input);
            // A permission contract produces a marker intent that no activity handles. It becomes
            // a runtime permission request instead, and the answer comes back in
            // onRequestPermissionsResult under the same code.
            if (RequestPermissionContract.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                ActivityCompat.requestPermissions(BaseActivity.this,
                    intent.getStringArrayExtra(RequestPermissionContract.EXTRA_PERMISSIONS), requestCode);
            } else {
                startActivityForResult(intent, requestCode);
            }
        }
    };
    private int nextLocalId;

    public final ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ResultCallback callback) {
        // The counter makes each key unique (activity_rq#0, activity_rq#1, …), so registering the
        // same contract twice gives two separate request codes.
        return resultRegistry.register("activity_rq#" + nextLocalId++, this, contract, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!resultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are packed into the extras that RequestPermissionContract.parseResult
        // reads. They are sent as RESULT_OK, because any other code would be parsed as a cancelled
        // request.
        Intent data = new Intent()
            .putExtra(RequestPermissionContract.EXTRA_PERMISSIONS, permissions)
            .putExtra(RequestPermissionContract.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!resultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
