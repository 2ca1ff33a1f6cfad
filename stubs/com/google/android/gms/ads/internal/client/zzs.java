// Stand-in for the Google Mobile Ads SDK's ad value parcel (precision, type, currency, micros) (not
// served), as VersionInfoParcelCreator reads it.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import ads.client.VersionInfoParcelCreator;

public final class zzs extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzs> CREATOR = new VersionInfoParcelCreator();

    public final long zza;
    public final String zzb;
    public final int zzc;
    public final int zzd;

    public zzs(long v0, String v1, int v2, int v3) {
        zza = v0;
        zzb = v1;
        zzc = v2;
        zzd = v3;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, zzc);
        SafeParcelWriter.writeInt(parcel, 2, zzd);
        SafeParcelWriter.writeString(parcel, 3, zzb, false);
        SafeParcelWriter.writeLong(parcel, 4, zza);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
