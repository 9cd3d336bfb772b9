package actions;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cyvedex.member.MainActivity;

import java.util.Objects;

public final class ActionRunnable implements Runnable {
    // 3: (error, activity) toast the error's message (the error itself when it has none), 4: (activity, header text) set the header.
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 3:
                Toast.makeText((MainActivity) this.second, Objects.toString(((VolleyError) this.first).getMessage(), String.valueOf(this.first)), Toast.LENGTH_SHORT).show();
                break;
            default:
                ((MainActivity) this.first).tvScrollingText.setText((String) this.second);
                break;
        }
    }
}
