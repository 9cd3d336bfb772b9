/*
 * Immutable pair of a result code and an optional Intent that can travel through a Parcel.
 * writeToParcel fixes the field order that the shared creator has to read back, and toString names
 * the two standard result codes.
 */
package app.activityresult;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;

public final class ActivityResult
implements Parcelable {
    public static final Parcelable.Creator<ActivityResult> CREATOR = new ParcelCreator(10);
    public final int resultCode;
    public final Intent data;

    /**
     * The Intent comes first and the code second, which is the reverse of the field order.
     */
    public ActivityResult(Intent data, int n) {
        this.resultCode = n;
        this.data = data;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("ActivityResult{resultCode=");
        int n = this.resultCode;
        // A code of -1 prints as RESULT_OK and 0 prints as RESULT_CANCELED; any other code, such
        // as 5, prints as its number.
        String string = n != -1 ? (n != 0 ? String.valueOf(n) : "RESULT_CANCELED") : "RESULT_OK";
        stringBuilder.append(string);
        stringBuilder.append(", data=");
        stringBuilder.append(this.data);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        parcel.writeInt(this.resultCode);
        Intent intent = this.data;
        // A 0 or 1 flag comes before the Intent, so a reader can tell a null Intent apart from one
        // that was written.
        parcel.writeInt(intent == null ? 0 : 1);
        if (intent != null) {
            intent.writeToParcel(parcel, n);
        }
    }
}
