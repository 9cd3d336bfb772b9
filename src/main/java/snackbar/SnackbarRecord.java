package snackbar;

import java.lang.ref.WeakReference;

/**
 * One snackbar waiting in or shown by SnackbarManager: its duration in ms (0 or less: the default)
 * and its callback, held weakly.
 */
public final class SnackbarRecord {
    public int duration;
    public final WeakReference<SnackbarCallback> callback;

    public SnackbarRecord(int duration, SnackbarCallback callback) {
        this.duration = duration;
        this.callback = new WeakReference<>(callback);
    }
}
