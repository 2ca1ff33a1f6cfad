package ads.binder;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzbky;

import safeparcel.ParcelReader;

public final class AdInfoCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int size = ParcelReader.readEnd(parcel);

        String icon = null;
        Bundle data = null;

        while (parcel.dataPosition() < size)
        {
            int code = parcel.readInt();

            switch ((char) code)
            {
                case '\u0001':
                    icon = ParcelReader.readString(parcel, code);
                    break;
                case '\u0002':
                    data = ParcelReader.readBundle(parcel, code);
                    break;
                default:
                    ParcelReader.skipUnknown(parcel, code);
            }
        }
        ParcelReader.finish(parcel, size);

        return new zzbky(data, icon);
    }


    @Override
    public final Object[] newArray(int size)
    {
        return new zzbky[size];
    }
}
