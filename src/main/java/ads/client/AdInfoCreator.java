/*
 * Rebuilds a zzc object from a safe-parcel. It reads fields by id until it reaches the end offset
 * taken from the object header, then checks that the position stopped exactly at that end.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzc;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The cast to char keeps the low 16 bits of the header, which hold the field id; for
            // example, a header of 0x00080001 gives field 1.
            char field = (char) header;
            if (field == 1) {
                // Field 1 becomes the first constructor argument and field 2 the second; a field
                // missing from the parcel stays null.
                str2 = SafeParcelReader.createString(parcel, header);
            } else if (field != 2) {
                // Ids other than 1 and 2 are skipped, so a parcel that carries extra fields can
                // still be read.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                str = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzc(str2, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzc[i];
    }
}
