/*
 * Reads a zze error object from a safe-parcel: an int, two strings, a nested zze and a binder
 * under field ids 1 to 5. It then checks that the read ended at the declared end.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zze;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ZzeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        zze nested = null;
        IBinder iBinder = null;
        // A field absent from the parcel keeps its default here: 0 for the int and null for
        // everything else.
        int i = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case 1:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    // Field 4 reads through zze.CREATOR again, so a chain of nested errors is read
                    // one level per recursive call.
                    nested = SafeParcelReader.createParcelable(parcel, header, zze.CREATOR);
                    break;
                case 5:
                    iBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped, so extra fields don't break the read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments are passed in field order 1 to 5.
        return new zze(i, str, str2, nested, iBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zze[size];
    }
}
