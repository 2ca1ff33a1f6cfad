package ads.binder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.internal.ads.zzbvk;

import safeparcel.ParcelReader;

public final class MediationRequestCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int size = ParcelReader.readEnd(parcel);

        zzl adRequest = null;
        String adapter = null;

        while (parcel.dataPosition() < size)
        {
            int code = parcel.readInt();

            switch ((char) code)
            {
                case '\u0002':
                    adRequest = ParcelReader.readParcelable(parcel, code, zzl.CREATOR);
                    break;

                case '\u0003':
                    adapter = ParcelReader.readString(parcel, code);
                    break;

                default:
                    ParcelReader.skipUnknown(parcel, code);
            }
        }
        ParcelReader.finish(parcel, size);

        return new zzbvk(adRequest, adapter);
    }


    @Override
    public final Object[] newArray(int size)
    {
        return new zzbvk[size];
    }
}
