package helpers;

import android.os.Build;
import android.os.Bundle;

import app.locale.ApiCompat;

public final class BundleHelper {
    private BundleHelper() {
    }

    /**
     * The typed lookup from API 33, the untyped one below it.
     */
    public static Object getParcelable(String key, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 33) {
            return ApiCompat.getParcelable(key, bundle);
        }
        return bundle.getParcelable(key);
    }
}
