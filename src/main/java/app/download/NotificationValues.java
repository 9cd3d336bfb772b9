package app.download;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The values NotificationCallback gathers before it builds a notification: a invisible actions,
 * b title, c text, d content intent, e style, f extras, g whether the system may add contextual
 * actions.
 */
public final class NotificationValues {
    public ArrayList a;
    public CharSequence b;
    public CharSequence c;
    public PendingIntent d;
    public BigTextValues e;
    public Bundle f;
    public boolean g;

    // Sets the style.
    public final void a(BigTextValues style) {
        this.e = style;
    }
}
