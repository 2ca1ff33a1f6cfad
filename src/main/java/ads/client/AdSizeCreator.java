/*
 * Reads a zzff object from a safe-parcel that holds two int fields. Unknown ids are skipped, and
 * the read has to end exactly at the object's end offset.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzff;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdSizeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field absent from the parcel stays 0.
        int i = 0;
        int i2 = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char field = (char) header;
            // Field 1 goes to the first constructor argument and field 2 to the second; the order
            // in the parcel does not matter.
            if (field == 1) {
                i = SafeParcelReader.readInt(parcel, header);
            } else if (field != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                i2 = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzff(i, i2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzff[i];
    }
}
