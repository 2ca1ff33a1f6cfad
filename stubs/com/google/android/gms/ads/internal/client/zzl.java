// Stand-in for the Google Mobile Ads SDK's ad request parcel (not served): the fields the app's
// AdRequestBuilder fills and ads.client.AdRequestParcelCreator reads back, ids 1 to 24.
package com.google.android.gms.ads.internal.client;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

import ads.client.AdRequestParcelCreator;

public final class zzl extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzl> CREATOR = new AdRequestParcelCreator();

    public final int zza;
    public final long zzb;
    public final Bundle zzc;
    public final int zzd;
    public final List<String> zze;
    public final boolean zzf;
    public final int zzg;
    public final boolean zzh;
    public final String zzi;
    public final zzfh zzj;
    public final Location zzk;
    public final String zzl;
    public final Bundle zzm;
    public final Bundle zzn;
    public final List<String> zzo;
    public final String zzp;
    public final String zzq;
    public final boolean zzr;
    public final zzc zzs;
    public final int zzt;
    public final String zzu;
    public final List<String> zzv;
    public final int zzw;
    public final String zzx;

    public zzl(int version, long birthday, Bundle extras, int gender, List<String> keywords, boolean testDevice,
            int childDirected, boolean manualImpressions, String publisherId, zzfh searchRequest, Location location,
            String contentUrl, Bundle networkExtras, Bundle customTargeting, List<String> categoryExclusions,
            String requestAgent, String requestPackage, boolean designedForFamilies, zzc adInfo, int underAge,
            String maxRating, List<String> contentUrls, int timeout, String adString) {
        zza = version;
        zzb = birthday;
        zzc = extras;
        zzd = gender;
        zze = keywords;
        zzf = testDevice;
        zzg = childDirected;
        zzh = manualImpressions;
        zzi = publisherId;
        zzj = searchRequest;
        zzk = location;
        zzl = contentUrl;
        zzm = networkExtras;
        zzn = customTargeting;
        zzo = categoryExclusions;
        zzp = requestAgent;
        zzq = requestPackage;
        zzr = designedForFamilies;
        zzs = adInfo;
        zzt = underAge;
        zzu = maxRating;
        zzv = contentUrls;
        zzw = timeout;
        zzx = adString;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, zza);
        SafeParcelWriter.writeLong(parcel, 2, zzb);
        SafeParcelWriter.writeBundle(parcel, 3, zzc, false);
        SafeParcelWriter.writeInt(parcel, 4, zzd);
        SafeParcelWriter.writeStringList(parcel, 5, zze, false);
        SafeParcelWriter.writeBoolean(parcel, 6, zzf);
        SafeParcelWriter.writeInt(parcel, 7, zzg);
        SafeParcelWriter.writeBoolean(parcel, 8, zzh);
        SafeParcelWriter.writeString(parcel, 9, zzi, false);
        SafeParcelWriter.writeParcelable(parcel, 10, zzj, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 11, zzk, flags, false);
        SafeParcelWriter.writeString(parcel, 12, zzl, false);
        SafeParcelWriter.writeBundle(parcel, 13, zzm, false);
        SafeParcelWriter.writeBundle(parcel, 14, zzn, false);
        SafeParcelWriter.writeStringList(parcel, 15, zzo, false);
        SafeParcelWriter.writeString(parcel, 16, zzp, false);
        SafeParcelWriter.writeString(parcel, 17, zzq, false);
        SafeParcelWriter.writeBoolean(parcel, 18, zzr);
        SafeParcelWriter.writeParcelable(parcel, 19, zzs, flags, false);
        SafeParcelWriter.writeInt(parcel, 20, zzt);
        SafeParcelWriter.writeString(parcel, 21, zzu, false);
        SafeParcelWriter.writeStringList(parcel, 22, zzv, false);
        SafeParcelWriter.writeInt(parcel, 23, zzw);
        SafeParcelWriter.writeString(parcel, 24, zzx, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
