package G0;

/**
 * A big-text style: h is the text shown when the notification is expanded.
 */
public final class e {
    public CharSequence h;
}
