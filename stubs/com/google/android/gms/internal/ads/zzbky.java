// Stand-in for the Google Mobile Ads SDK's (string, bundle) parcel (not served), as AdInfoCreator
// reads it.
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import ads.binder.AdInfoCreator;

public final class zzbky extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzbky> CREATOR = new AdInfoCreator();

    public final Bundle zza;
    public final String zzb;

    public zzbky(Bundle v0, String v1) {
        zza = v0;
        zzb = v1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, zzb, false);
        SafeParcelWriter.writeBundle(parcel, 2, zza, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
