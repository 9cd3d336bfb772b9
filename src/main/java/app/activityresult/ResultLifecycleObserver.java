/*
 * Ties one registry key to a lifecycle. On start it puts the contract and callback into the
 * registry's callback map and flushes any results held for the key; on stop it takes the callback
 * back out; on destroy it unregisters the key. This observer hands results to the callback only at
 * start.
 */
package app.activityresult;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import registry.ActivityResultRegistry;

import contract.ActivityResultContract;

import helpers.BundleHelper;

import java.util.LinkedHashMap;
import java.util.Map;

// Registers the callback on start and delivers any result that arrived meanwhile
public final class ResultLifecycleObserver
implements LifecycleEventObserver {
    public final ActivityResultRegistry registry;
    public final String key;
    public final ResultCallback callback;
    public final ActivityResultContract contract;

    public ResultLifecycleObserver(ActivityResultRegistry activityResultRegistry, String string, ResultCallback activityResultCallback, ActivityResultContract activityResultContract) {
        this.registry = activityResultRegistry;
        this.key = string;
        this.callback = activityResultCallback;
        this.contract = activityResultContract;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        if (Lifecycle.Event.ON_START.equals((Object)event)) {
            Map callbacks = this.registry.callbacks;
            callbacks.put(this.key, new CallbackEntry(this.contract, this.callback));
            LinkedHashMap parsedPendingResults = this.registry.parsedPendingResults;
            // An already parsed result is removed before the callback runs, so it is delivered
            // only once.
            if (parsedPendingResults.containsKey(this.key)) {
                Object parsedResult = parsedPendingResults.get(this.key);
                parsedPendingResults.remove(this.key);
                this.callback.onResult(parsedResult);
            }
            Bundle pendingResults = this.registry.pendingResults;
            // A raw result saved in the Bundle is removed and then parsed through the contract
            // with its Intent and code, so both kinds of pending result can reach the callback
            // during one start.
            ActivityResult pendingResult = (ActivityResult) BundleHelper.getParcelable(this.key, pendingResults);
            if (pendingResult != null) {
                pendingResults.remove(this.key);
                this.callback.onResult(this.contract.parseResult(pendingResult.data, pendingResult.resultCode));
                return;
            }
        } else {
            if (Lifecycle.Event.ON_STOP.equals((Object)event)) {
                // Only the callback entry is removed here; unregister waits for ON_DESTROY, so a
                // later ON_START can add the entry back under the same key.
                this.registry.callbacks.remove(this.key);
                return;
            }
            if (Lifecycle.Event.ON_DESTROY.equals((Object)event)) {
                this.registry.unregister(this.key);
            }
        }
    }
}
