// Stand-in for the Google Mobile Ads SDK's ad info parcel (two strings) (not served), as
// AdInfoCreator reads it.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import ads.client.AdInfoCreator;

public final class zzc extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzc> CREATOR = new AdInfoCreator();

    public final String zza;
    public final String zzb;

    public zzc(String v0, String v1) {
        zza = v0;
        zzb = v1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, zza, false);
        SafeParcelWriter.writeString(parcel, 2, zzb, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
