/*
 * Static wrappers around API 33 platform calls: the back-invoked dispatcher and its callback
 * registration, the typed Bundle parcelable lookup, and two AccessibilityNodeInfo queries. The
 * methods are resolved only when a wrapper runs, so callers must check the API level before
 * calling.
 */
package app.locale;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import app.activityresult.ActivityResult;

import appcompat.BaseActivity;

import runtime.RuntimeChecks;

public abstract class ApiCompat {
    public static OnBackInvokedDispatcher getBackDispatcher(BaseActivity activity) {
        OnBackInvokedDispatcher onBackInvokedDispatcher = activity.getOnBackInvokedDispatcher();
        // Fails at once, naming the expression, if the platform returns null.
        RuntimeChecks.checkValueNotNull(onBackInvokedDispatcher, "activity.getOnBackInvokedDispatcher()");
        return onBackInvokedDispatcher;
    }

    /**
     * Typed lookup that asks only for an ActivityResult under key.
     */
    public static Object getParcelable(String key, Bundle bundle) {
        // The typed lookup returns null when the key is absent or maps to a value of another type.
        return bundle.getParcelable(key, ActivityResult.class);
    }

    public static String getNodeUniqueId(AccessibilityNodeInfo node) {
        return node.getUniqueId();
    }

    public static boolean isNodeTextSelectable(AccessibilityNodeInfo node) {
        return node.isTextSelectable();
    }

    /**
     * The arguments are typed Object and cast here. Priority 0 is
     * OnBackInvokedDispatcher.PRIORITY_DEFAULT.
     */
    public static void registerBackCallback(Object object, Object object2) {
        RuntimeChecks.checkParameterNotNull(object, "dispatcher");
        RuntimeChecks.checkParameterNotNull(object2, "callback");
        ((OnBackInvokedDispatcher) object).registerOnBackInvokedCallback(0, (OnBackInvokedCallback) object2);
    }

    /**
     * Only the same callback instance that was registered is removed.
     */
    public static void unregisterBackCallback(Object object, Object object2) {
        RuntimeChecks.checkParameterNotNull(object, "dispatcher");
        RuntimeChecks.checkParameterNotNull(object2, "callback");
        ((OnBackInvokedDispatcher) object).unregisterOnBackInvokedCallback((OnBackInvokedCallback) object2);
    }
}
