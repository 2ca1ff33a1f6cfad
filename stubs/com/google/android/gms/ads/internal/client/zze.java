// Stand-in for the Google Mobile Ads SDK's ad error parcel (not served): code, message, domain,
// cause and response-info binder, as ads.client.ZzeCreator reads them; x() and i0() give the error
// the app's listeners take.
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import aderrors.AdError;
import ads.client.ZzeCreator;

public final class zze extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zze> CREATOR = new ZzeCreator();

    public final int zza;
    public final String zzb;
    public final String zzc;
    public zze zzd;
    public IBinder zze;

    public zze(int code, String message, String domain, zze cause, IBinder responseInfo) {
        zza = code;
        zzb = message;
        zzc = domain;
        zzd = cause;
        zze = responseInfo;
    }

    public final AdError x() {
        return new AdError(zza, zzb, zzc, zzd == null ? null : zzd.x());
    }

    /** The load error; the stand-in keeps no response info, so it is the same error as x(). */
    public final AdError i0() {
        return x();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, zza);
        SafeParcelWriter.writeString(parcel, 2, zzb, false);
        SafeParcelWriter.writeString(parcel, 3, zzc, false);
        SafeParcelWriter.writeParcelable(parcel, 4, zzd, flags, false);
        SafeParcelWriter.writeIBinder(parcel, 5, zze, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
