/*
 * Rebuilds an ActivityResult for kind 10, or an IntentSenderRequest for any other kind, from a
 * parcel, and makes empty arrays of the matching type.
 */
package parcel;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import app.activityresult.ActivityResult;
import app.activityresult.IntentSenderRequest;

/**
 * The CREATOR of ActivityResult (10) and IntentSenderRequest (11). Each reads back in the order its
 * writeToParcel writes.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        if (kind == 10) {
            int resultCode = parcel.readInt();
            // An int flag comes before the intent: 0 means no intent was written and data stays
            // null.
            Intent data = parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel);
            return new ActivityResult(data, resultCode);
        }
        IntentSender sender = parcel.readParcelable(IntentSender.class.getClassLoader());
        Intent fillInIntent = parcel.readParcelable(Intent.class.getClassLoader());
        // The two ints are read in argument order after the sender and the fill-in intent; reading
        // them in the other order would swap the constructor's last two values.
        return new IntentSenderRequest(sender, fillInIntent, parcel.readInt(), parcel.readInt());
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 10 ? new ActivityResult[size] : new IntentSenderRequest[size];
    }
}
