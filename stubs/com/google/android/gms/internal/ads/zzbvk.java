// Stand-in for the Google Mobile Ads SDK's rewarded request parcel (request, ad unit) (not served),
// as MediationRequestCreator reads it.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.ads.internal.client.zzl;

import ads.binder.MediationRequestCreator;

public final class zzbvk extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzbvk> CREATOR = new MediationRequestCreator();

    public final zzl zza;
    public final String zzb;

    public zzbvk(zzl v0, String v1) {
        zza = v0;
        zzb = v1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 2, zza, flags, false);
        SafeParcelWriter.writeString(parcel, 3, zzb, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
