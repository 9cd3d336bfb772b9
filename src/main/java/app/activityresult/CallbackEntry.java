package app.activityresult;

import contract.ActivityResultContract;

/**
 * The contract and callback that the registry keeps for a started key.
 */
public final class CallbackEntry {
    public final ActivityResultContract contract;
    public final ResultCallback callback;

    public CallbackEntry(ActivityResultContract contract, ResultCallback callback) {
        this.contract = contract;
        this.callback = callback;
    }
}
