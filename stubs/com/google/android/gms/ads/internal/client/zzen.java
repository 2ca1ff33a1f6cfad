// Stand-in for the Google Mobile Ads SDK's lite SDK version parcel (not served), as
// ErrorInfoParcelCreator reads it.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import ads.client.ErrorInfoParcelCreator;

public final class zzen extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzen> CREATOR = new ErrorInfoParcelCreator();

    public final int zza;
    public final int zzb;
    public final String zzc;

    public zzen(int v0, int v1, String v2) {
        zza = v0;
        zzb = v1;
        zzc = v2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, zza);
        SafeParcelWriter.writeInt(parcel, 2, zzb);
        SafeParcelWriter.writeString(parcel, 3, zzc, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
