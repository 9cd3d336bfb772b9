package app.download;

/**
 * A big-text style: h is the text shown when the notification is expanded.
 */
public final class BigTextValues {
    public CharSequence h;
}
