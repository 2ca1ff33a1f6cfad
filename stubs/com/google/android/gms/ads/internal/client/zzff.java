// Stand-in for the Google Mobile Ads SDK's request configuration parcel (two ints) (not served), as
// AdSizeCreator reads it.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import ads.client.AdSizeCreator;

public final class zzff extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzff> CREATOR = new AdSizeCreator();

    public final int zza;
    public final int zzb;

    public zzff(int v0, int v1) {
        zza = v0;
        zzb = v1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, zza);
        SafeParcelWriter.writeInt(parcel, 2, zzb);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
