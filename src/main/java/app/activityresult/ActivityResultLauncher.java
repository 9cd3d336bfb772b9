package app.activityresult;

/**
 * Starts the contract it was registered with; unregister() releases its key.
 */
public abstract class ActivityResultLauncher {
    public abstract void launch(Object input);

    public abstract void unregister();
}
