/*
 * Dialog button listener that opens the stored url in an ACTION_VIEW intent, then dismisses the
 * dialog.
 */
package app.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cyvedex.member.AboutActivity;

import runtime.RuntimeChecks;

public final class OpenUrlDialogListener implements DialogInterface.OnClickListener {
    public final String url;
    public final AboutActivity activity;

    public OpenUrlDialogListener(String url, AboutActivity activity) {
        this.url = url;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = AboutActivity.INITIAL_VALUE;
        AboutActivity activity = this.activity;
        RuntimeChecks.checkParameterNotNull(activity, "this$0");
        // The intent is started before dismiss, so the dialog closes only after startActivity
        // returns without throwing.
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.url)));
        dialog.dismiss();
    }
}
