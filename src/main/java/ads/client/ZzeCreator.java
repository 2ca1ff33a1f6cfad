package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zze;

import safeparcel.ParcelReader;

public final class ZzeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The field id is the header's low 16 bits, so fields may come in any order and unknown
        // ids are skipped.
        int end = ParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        zze nested = null;
        IBinder iBinder = null;
        int i = 0;
        // Absent fields keep these defaults: 0 for the int and null for the others.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case 1:
                    i = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    str = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    str2 = ParcelReader.readString(parcel, header);
                    break;
                case 4:
                    // Field 4 holds a nested instance of the same type, read through zze.CREATOR.
                    nested = ParcelReader.readParcelable(parcel, header, zze.CREATOR);
                    break;
                case 5:
                    iBinder = ParcelReader.readBinder(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new zze(i, str, str2, nested, iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zze[size];
    }
}
