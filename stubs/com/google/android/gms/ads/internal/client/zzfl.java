// Stand-in for the Google Mobile Ads SDK's video options parcel (three booleans) (not served), as
// FlagsCreator reads it.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import ads.client.FlagsCreator;

public final class zzfl extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzfl> CREATOR = new FlagsCreator();

    public final boolean zza;
    public final boolean zzb;
    public final boolean zzc;

    public zzfl(boolean v0, boolean v1, boolean v2) {
        zza = v0;
        zzb = v1;
        zzc = v2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 2, zza);
        SafeParcelWriter.writeBoolean(parcel, 3, zzb);
        SafeParcelWriter.writeBoolean(parcel, 4, zzc);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
