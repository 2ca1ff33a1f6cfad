// Stand-in for the Google Mobile Ads SDK's one-int parcel (not served), as VersionInfoCreator reads
// it.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import ads.client.VersionInfoCreator;

public final class zzw extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzw> CREATOR = new VersionInfoCreator();

    public final int zza;

    public zzw(int v0) {
        zza = v0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, zza);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
