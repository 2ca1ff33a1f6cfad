/*
 * Rebuilds a zzu from a SafeParcel-encoded parcel: it reads the header to find the object's end,
 * then reads field by field until that end. Field ids 1 to 8 fill eight locals that are passed to
 * the zzu constructor in id order. The str1 to str5 numbering does not match that order, and
 * absent fields stay null or 0.
 */
package ads.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.internal.client.zzu;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdResponseParcelCreator  implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        String str5 = null;
        String str4 = null;
        String str3 = null;

        String str2 = null;
        Bundle bundle = null;
        zze adError = null;
        String str1 = null;
        long l1=0L;
        int m=SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < m) {
            int n = parcel.readInt();
            switch ((char)n)
            {
                default:
                    SafeParcelReader.skipUnknownField(parcel, n);
                    continue;
                case '\001':
                    // Field 1 goes to str5, which is the first constructor argument.
                    str5 = SafeParcelReader.createString(parcel, n);
                    continue;
                case '\002':
                    l1 = SafeParcelReader.readLong(parcel, n);
                    continue;
                case '\003':
                    adError = SafeParcelReader.createParcelable(parcel, n, zze.CREATOR);
                    continue;
                case '\004':
                    bundle = SafeParcelReader.createBundle(parcel, n);
                    continue;
                case '\005':
                    str1 = SafeParcelReader.createString(parcel, n);
                    continue;
                case '\006':
                    str3 = SafeParcelReader.createString(parcel, n);
                    continue;
                case '\007':
                    str2 = SafeParcelReader.createString(parcel, n);
                    continue;
                // Id 8 is the only one that falls through to the string read after the switch.
                case '\b':
                    break;
            }
            str4 = SafeParcelReader.createString(parcel, n);
        }
        // Fails unless the last field ended exactly at the object's declared end.
        SafeParcelReader.ensureAtEnd(parcel, m);
        return new zzu(str5, l1, adError, bundle, str1, str3, str2, str4);
    }

    @Override
    public final Object[] newArray(int size)
    {
        // A typed array for Parcelable array creation.
        return (new zzu[size]);
    }
}
