/*
 * Rebuilds SignResponseData from a parcel of tagged fields, reading up to the end position that
 * readHeader returns. The low 16 bits of each field header, taken by the char cast, are the field
 * id. Ids 2, 4 and 5 are byte arrays and id 3 is a string. Any other id is skipped, and checkEnd
 * checks the end position.
 */
package app.fido;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableStub;

import com.google.android.gms.fido.u2f.api.common.SignResponseData;

public final class SignResponseDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int p = ParcelableStub.readHeader(parcel);
        byte[] bArr = null;
        String s = null;
        byte[] bArr2 = null;
        byte[] bArr3 = null;
        while (parcel.dataPosition() < p) {
            int o = parcel.readInt();
            char c = (char) o;
            if (c == 2) {
                bArr = ParcelableStub.readByteArray(parcel, o);
            } else if (c == 3) {
                s = ParcelableStub.readString(parcel, o);
            } else if (c == 4) {
                bArr2 = ParcelableStub.readByteArray(parcel, o);
            } else if (c != 5) {
                ParcelableStub.skipField(parcel, o);
            } else {
                bArr3 = ParcelableStub.readByteArray(parcel, o);
            }
        }
        ParcelableStub.checkEnd(parcel, p);
        return new SignResponseData(bArr, s, bArr2, bArr3);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignResponseData[i];
    }
}
