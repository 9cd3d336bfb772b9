package app.activityresult;

/**
 * Receives the parsed result of a launched contract.
 */
public interface ResultCallback {
    void onResult(Object result);
}
