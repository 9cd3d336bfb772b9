/*
 * Launcher bound to one registry key and contract. Both of its operations act on the registry
 * through that key rather than holding any state of their own.
 */
package app.activityresult;

import registry.ActivityResultRegistry;

import contract.ActivityResultContract;

public final class ResultUnregisterer
extends ActivityResultLauncher {
    public final ActivityResultRegistry registry;
    public final String key;
    public final ActivityResultContract contract;

    public ResultUnregisterer(ActivityResultRegistry activityResultRegistry, String string, ActivityResultContract activityResultContract) {
        this.registry = activityResultRegistry;
        this.key = string;
        this.contract = activityResultContract;
    }

    /**
     * Hands the key's request code and the contract to the registry's launch hook.
     */
    public final void launch(Object input) {
        this.registry.onLaunch(this.registry.keyToRequestCode.get(this.key), this.contract, input);
    }

    /**
     * Makes the same registry unregister call that the lifecycle observer makes on ON_DESTROY.
     */
    public final void unregister() {
        ActivityResultRegistry activityResultRegistry = this.registry;
        String string = this.key;
        activityResultRegistry.unregister(string);
    }
}
