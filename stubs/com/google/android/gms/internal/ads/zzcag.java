// Stand-in for the Google Mobile Ads SDK's version info parcel (not served).
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzcag extends AbstractSafeParcelable {
    public final int zza;
    public final int zzb;

    public zzcag(int v0, int v1) {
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
