package helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import snackbar.SnackbarCallback;
import snackbar.SnackbarRecord;

/**
 * Shows one snackbar at a time: a new one waits as nextRecord until the current one is dismissed,
 * and the current one is dismissed when its time is up.
 */
public final class SnackbarManager {
    // Shown time of a record whose duration is 0 or less.
    public static final int DEFAULT_DURATION_MS = 2750;
    // Dismiss event of a snackbar whose time ran out.
    public static final int EVENT_TIMEOUT = 2;
    private static SnackbarManager instance;

    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        cancel((SnackbarRecord) message.obj, EVENT_TIMEOUT);
        return true;
    });
    public SnackbarRecord currentRecord;
    public SnackbarRecord nextRecord;

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    public boolean isCurrent(SnackbarCallback callback) {
        return currentRecord != null && currentRecord.callback.get() == callback;
    }

    /**
     * Dismisses the record's snackbar; false when it is gone already.
     */
    public boolean cancel(SnackbarRecord record, int event) {
        SnackbarCallback callback = record.callback.get();
        if (callback == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(record);
        callback.dismiss(event);
        return true;
    }

    public void showNext() {
        synchronized (lock) {
            currentRecord = nextRecord;
            nextRecord = null;
            SnackbarCallback callback = currentRecord == null ? null : currentRecord.callback.get();
            if (callback == null) {
                currentRecord = null;
                return;
            }
            callback.show();
            scheduleTimeout(currentRecord);
        }
    }

    public void scheduleTimeout(SnackbarRecord record) {
        int duration = record.duration > 0 ? record.duration : DEFAULT_DURATION_MS;
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), duration);
    }

    /**
     * Called by a snackbar once it is hidden: the next one, if any, is shown.
     */
    public void onDismissed(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                currentRecord = null;
                if (nextRecord != null) {
                    showNext();
                }
            }
        }
    }
}
