/*
 * Rebuilds a zzs from a SafeParcel-encoded parcel. Fields 1 and 2 are ints, field 3 is a string
 * and field 4 is a long. Each is read by id until the object's end and then passed to the
 * constructor in the order field 4, field 3, field 1, field 2.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzs;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class VersionInfoParcelCreator  implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int m= SafeParcelReader.validateObjectHeader(parcel);
        long l=0L;
        String str=null;
        int i=0;
        int j=0;
        while (parcel.dataPosition() < m)
        {
            int n=parcel.readInt();
            switch ((char)n)
            {
                default:
                    SafeParcelReader.skipUnknownField(parcel, n);
                    continue;
                case '\001':
                    // Field 1 is stored in j and becomes the third constructor argument.
                    j=SafeParcelReader.readInt(parcel, n);
                    continue;
                case '\002':
                    i=SafeParcelReader.readInt(parcel, n);
                    continue;
                case '\003':
                    str=SafeParcelReader.createString(parcel, n);
                    continue;
                case '\004':
                    // Only id 4 leaves the switch to reach the long read below.
                    break;
            }
            l=SafeParcelReader.readLong(parcel, n);
        }
        // Rejects the parcel unless reading ended exactly at its declared end; missing fields keep
        // 0 or null.
        SafeParcelReader.ensureAtEnd(parcel, m);
        return new zzs(l, str, j, i);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return (new zzs[size]);
    }
}
