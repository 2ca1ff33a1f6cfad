package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzfl;

import safeparcel.ParcelReader;

public final class FlagsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        boolean z = false;
        boolean z2 = false;
        boolean z3 = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char field = (char) header;
            // Fields 2, 3 and 4 fill the constructor arguments in that order. Each flag defaults
            // to false when its field is missing.
            if (field == 2) {
                z3 = ParcelReader.readBoolean(parcel, header);
            } else if (field == 3) {
                z2 = ParcelReader.readBoolean(parcel, header);
            } else if (field != 4) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                z = ParcelReader.readBoolean(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzfl(z3, z2, z);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzfl[i];
    }
}
