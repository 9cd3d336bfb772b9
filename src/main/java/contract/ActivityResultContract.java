package contract;

import android.content.Context;
import android.content.Intent;

/**
 * Turns an input into the intent to launch and the returned data into a result.
 */
public abstract class ActivityResultContract {
    public abstract Intent createIntent(Context context, Object input);

    /**
     * Arguments come as (data, resultCode), with data first, as in ActivityResult.
     */
    public abstract Object parseResult(Intent data, int resultCode);
}
