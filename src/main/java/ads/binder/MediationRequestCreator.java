package ads.binder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.internal.ads.zzbvk;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MediationRequestCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int size = SafeParcelReader.validateObjectHeader(parcel);

        zzl adRequest = null;
        String adapter = null;

        while (parcel.dataPosition() < size)
        {
            int code = parcel.readInt();

            switch ((char) code)
            {
                case '\u0002':
                    adRequest = SafeParcelReader.createParcelable(parcel, code, zzl.CREATOR);
                    break;

                case '\u0003':
                    adapter = SafeParcelReader.createString(parcel, code);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, code);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, size);

        return new zzbvk(adRequest, adapter);
    }


    @Override
    public final Object[] newArray(int size)
    {
        return new zzbvk[size];
    }
}
