/*
 * Reads a zzfl object from a safe-parcel with three boolean fields, ids 2 to 4. Other ids are
 * skipped, and the read has to stop at the declared end.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzfl;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FlagsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A boolean missing from the parcel stays false.
        boolean z = false;
        boolean z2 = false;
        boolean z3 = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char field = (char) header;
            // Ids map in order to the constructor arguments: field 2 to the first, 3 to the second
            // and 4 to the third. Id 1 is treated as unknown.
            if (field == 2) {
                z3 = SafeParcelReader.readBoolean(parcel, header);
            } else if (field == 3) {
                z2 = SafeParcelReader.readBoolean(parcel, header);
            } else if (field != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                z = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzfl(z3, z2, z);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzfl[i];
    }
}
