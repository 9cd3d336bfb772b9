/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package app.download;

import android.content.DialogInterface;

import com.cyvedex.member.AboutActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = AboutActivity.INITIAL_VALUE;
        dialog.dismiss();
    }
}
