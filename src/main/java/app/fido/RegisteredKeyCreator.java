/*
 * Rebuilds a RegisteredKey from a parcel of tagged fields. readHeader gives the end position, and
 * the loop reads each field header up to it. The char cast keeps the low 16 bits of the header as
 * the field id. Id 2 is the key handle and ids 3 and 4 are the two strings; any other id is
 * skipped, so unknown fields are tolerated. checkEnd then checks the end position.
 */
package app.fido;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableStub;

import com.google.android.gms.fido.u2f.api.common.KeyHandle;
import com.google.android.gms.fido.u2f.api.common.RegisteredKey;

public final class RegisteredKeyCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = ParcelableStub.readHeader(parcel);
        KeyHandle keyHandle = null;
        String s = null;
        String s2 = null;
        while (parcel.dataPosition() < p) {
            int o = parcel.readInt();
            char c = (char) o;
            if (c == 2) {
                keyHandle = ParcelableStub.readParcelable(parcel, o, KeyHandle.CREATOR);
            } else if (c == 3) {
                s = ParcelableStub.readString(parcel, o);
            } else if (c == 4) {
                s2 = ParcelableStub.readString(parcel, o);
            } else {
                ParcelableStub.skipField(parcel, o);
            }
        }
        ParcelableStub.checkEnd(parcel, p);
        // Fields absent from the parcel stay null in the constructed key.
        return new RegisteredKey(keyHandle, s, s2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RegisteredKey[i];
    }
}
