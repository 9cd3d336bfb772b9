/*
 * Parcelable holder for an IntentSender, an optional fill-in Intent and two flag ints, written
 * field by field for the shared creator to read back.
 */
package app.activityresult;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;

public final class IntentSenderRequest
implements Parcelable {
    public static final Parcelable.Creator<IntentSenderRequest> CREATOR = new ParcelCreator(11);
    public final IntentSender sender;
    public final Intent fillInIntent;
    public final int flagsMask;
    public final int flagsValues;

    public IntentSenderRequest(IntentSender intentSender, Intent intent, int n, int n2) {
        this.sender = intentSender;
        this.fillInIntent = intent;
        this.flagsMask = n;
        this.flagsValues = n2;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        // The order is sender, fill-in Intent, mask, then values; a reader has to follow it
        // exactly or the two ints land in the wrong fields.
        parcel.writeParcelable(this.sender, n);
        parcel.writeParcelable(this.fillInIntent, n);
        parcel.writeInt(this.flagsMask);
        parcel.writeInt(this.flagsValues);
    }
}
