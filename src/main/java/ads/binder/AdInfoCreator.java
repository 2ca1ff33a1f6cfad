package ads.binder;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzbky;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdInfoCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int size = SafeParcelReader.validateObjectHeader(parcel);

        String icon = null;
        Bundle data = null;

        while (parcel.dataPosition() < size)
        {
            int code = parcel.readInt();

            switch ((char) code)
            {
                case '\u0001':
                    icon = SafeParcelReader.createString(parcel, code);
                    break;
                case '\u0002':
                    data = SafeParcelReader.createBundle(parcel, code);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, code);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, size);

        return new zzbky(data, icon);
    }


    @Override
    public final Object[] newArray(int size)
    {
        return new zzbky[size];
    }
}
