package snackbar;

/**
 * How SnackbarManager shows and hides one snackbar.
 */
public interface SnackbarCallback {
    void show();

    void dismiss(int event);
}
