// Stand-in for the Google Mobile Ads SDK's one-int parcel (not served), as ParcelIntCreator reads
// it.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import ads.client.ParcelIntCreator;

public final class zzdu extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzdu> CREATOR = new ParcelIntCreator();

    public final int zza;

    public zzdu(int v0) {
        zza = v0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, zza);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
