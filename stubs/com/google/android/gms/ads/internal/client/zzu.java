// Stand-in for the Google Mobile Ads SDK's adapter response parcel (not served), as
// AdResponseParcelCreator reads it.
package com.google.android.gms.ads.internal.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import ads.client.AdResponseParcelCreator;

public final class zzu extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzu> CREATOR = new AdResponseParcelCreator();

    public final String zza;
    public final long zzb;
    public final zze zzc;
    public final Bundle zzd;
    public final String zze;
    public final String zzf;
    public final String zzg;
    public final String zzh;

    public zzu(String v0, long v1, zze v2, Bundle v3, String v4, String v5, String v6, String v7) {
        zza = v0;
        zzb = v1;
        zzc = v2;
        zzd = v3;
        zze = v4;
        zzf = v5;
        zzg = v6;
        zzh = v7;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, zza, false);
        SafeParcelWriter.writeLong(parcel, 2, zzb);
        SafeParcelWriter.writeParcelable(parcel, 3, zzc, flags, false);
        SafeParcelWriter.writeBundle(parcel, 4, zzd, false);
        SafeParcelWriter.writeString(parcel, 5, zze, false);
        SafeParcelWriter.writeString(parcel, 6, zzf, false);
        SafeParcelWriter.writeString(parcel, 7, zzg, false);
        SafeParcelWriter.writeString(parcel, 8, zzh, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
