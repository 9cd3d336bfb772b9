package registry;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import app.activityresult.ActivityResult;
import app.activityresult.CallbackEntry;
import app.activityresult.LifecycleContainer;
import app.activityresult.ResultCallback;
import app.activityresult.ResultLifecycleObserver;
import app.activityresult.ResultUnregisterer;

import contract.ActivityResultContract;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a request code and a callback for each registered key. A result for a key whose owner is
 * not started waits in pendingResults until ResultLifecycleObserver sees the next start.
 */
public abstract class ActivityResultRegistry {
    // Request codes fit in 16 bits and stay clear of the small codes activities use themselves.
    private static final int FIRST_REQUEST_CODE = 0x1000;

    public final Map<String, CallbackEntry> callbacks = new HashMap<>();
    public final LinkedHashMap<String, Object> parsedPendingResults = new LinkedHashMap<>();
    public final Bundle pendingResults = new Bundle();
    public final Map<String, Integer> keyToRequestCode = new HashMap<>();
    public final Map<Integer, String> requestCodeToKey = new HashMap<>();
    public final Map<String, LifecycleContainer> keyToLifecycleContainers = new HashMap<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    /**
     * Starts the contract's intent so that its result comes back under requestCode.
     */
    public abstract void onLaunch(int requestCode, ActivityResultContract contract, Object input);

    public final ResultUnregisterer register(String key, LifecycleOwner owner, ActivityResultContract contract, ResultCallback callback) {
        if (!keyToRequestCode.containsKey(key)) {
            int requestCode = nextRequestCode++;
            keyToRequestCode.put(key, requestCode);
            requestCodeToKey.put(requestCode, key);
        }
        LifecycleContainer container = keyToLifecycleContainers.get(key);
        if (container == null) {
            container = new LifecycleContainer(owner.getLifecycle());
        }
        ResultLifecycleObserver observer = new ResultLifecycleObserver(this, key, callback, contract);
        container.lifecycle.addObserver(observer);
        container.observers.add(observer);
        keyToLifecycleContainers.put(key, container);
        return new ResultUnregisterer(this, key, contract);
    }

    public final void unregister(String key) {
        Integer requestCode = keyToRequestCode.remove(key);
        if (requestCode != null) {
            requestCodeToKey.remove(requestCode);
        }
        callbacks.remove(key);
        parsedPendingResults.remove(key);
        pendingResults.remove(key);
        LifecycleContainer container = keyToLifecycleContainers.remove(key);
        if (container != null) {
            for (Object observer : container.observers) {
                container.lifecycle.removeObserver((ResultLifecycleObserver) observer);
            }
        }
    }

    /**
     * Returns false when no key holds requestCode. A started key gets the parsed result at once;
     * otherwise the raw result is kept for its next start.
     */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = requestCodeToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        CallbackEntry entry = callbacks.get(key);
        if (entry != null) {
            entry.callback.onResult(entry.contract.parseResult(data, resultCode));
        } else {
            pendingResults.putParcelable(key, new ActivityResult(data, resultCode));
        }
        return true;
    }
}
