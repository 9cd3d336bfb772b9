package app.activityresult;

import registry.ActivityResultRegistry;

import contract.ActivityResultContract;

import worker.LauncherBase;

public final class ResultUnregisterer
extends LauncherBase {
    public final ActivityResultRegistry registry;
    public final String key;

    public ResultUnregisterer(ActivityResultRegistry activityResultRegistry, String string, ActivityResultContract activityResultContract) {
        this.registry = activityResultRegistry;
        this.key = string;
    }

    /**
     * Removes the key from the registry, the same step ResultLifecycleObserver takes on
     * ON_DESTROY.
     */
    public final void unregister() {
        ActivityResultRegistry activityResultRegistry = this.registry;
        String string = this.key;
        activityResultRegistry.unregister(string);
    }
}
