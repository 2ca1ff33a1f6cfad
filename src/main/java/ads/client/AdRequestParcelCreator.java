/*
 * Parcelable.Creator that rebuilds a zzl from a SafeParcel-encoded parcel. createFromParcel reads
 * the object header to learn where the object ends, then loops over field headers, and each
 * header's id selects which local receives the value. After ensureAtEnd confirms the cursor
 * stopped exactly at the end, the 24 collected values go to the zzl constructor in id order.
 * Fields absent from the parcel keep their defaults of 0, false or null.
 */
package ads.client;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzc;
import com.google.android.gms.ads.internal.client.zzfh;
import com.google.android.gms.ads.internal.client.zzl;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class AdRequestParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        long l = 0L;
        int k = 0;
        boolean bool1 = false;
        int j = 0;
        boolean bool2 = false;
        boolean bool3 = false;
        int i = 0;
        int j2 = 0;
        int k2 = 0;
        // m is the absolute parcel position where this object's fields end, and the loop must not
        // read past it.
        int m = SafeParcelReader.validateObjectHeader(parcel);
        String str1 = null;
        Bundle bundle1 = null;
        ArrayList<String> arrayList2 = null;
        String str2 = null;
        zzfh zzfh1 = null;
        Location location1 = null;
        String str3 = null;
        Bundle bundle2 = null;
        Bundle bundle3 = null;
        ArrayList<String> arrayList3 = null;
        String str4 = null;
        String str5 = null;
        zzc zzc2 = null;
        String str6 = null;
        ArrayList<String> arrayList4 = null;
        // A field id that appears twice is read twice, and the later value wins.
        while (parcel.dataPosition() < m) {
            int n = parcel.readInt();
            // Casting to char keeps the low 16 bits of the header, which hold the field id. The
            // reader calls still get the full header so they can find the field's size.
            switch ((char) n) {
                default:
                    // Unknown ids are skipped by their encoded size, so extra fields from a newer
                    // writer do not break parsing.
                    SafeParcelReader.skipUnknownField(parcel, n);
                    continue;
                // Field 1 lands in i, the first constructor argument; the local names do not
                // follow the id order.
                case '\001':
                    i = SafeParcelReader.readInt(parcel, n);
                    continue;
                case '\002':
                    l = SafeParcelReader.readLong(parcel, n);
                    continue;
                case '\003':
                    bundle1 = SafeParcelReader.createBundle(parcel, n);
                    continue;
                case '\004':
                    k = SafeParcelReader.readInt(parcel, n);
                    continue;
                case '\005':
                    arrayList2 = SafeParcelReader.createStringList(parcel, n);
                    continue;
                case '\006':
                    bool1 = SafeParcelReader.readBoolean(parcel, n);
                    continue;
                case '\007':
                    j = SafeParcelReader.readInt(parcel, n);
                    continue;
                case '\b':
                    bool2 = SafeParcelReader.readBoolean(parcel, n);
                    continue;
                case '\t':
                    str1 = SafeParcelReader.createString(parcel, n);
                    continue;
                case '\n':
                    zzfh1 = SafeParcelReader.createParcelable(parcel, n, zzfh.CREATOR);
                    continue;
                case '\013':
                    location1 = SafeParcelReader.createParcelable(parcel, n, Location.CREATOR);
                    continue;
                case '\f':
                    str2 = SafeParcelReader.createString(parcel, n);
                    continue;
                case '\r':
                    bundle2 = SafeParcelReader.createBundle(parcel, n);
                    continue;
                case '\016':
                    bundle3 = SafeParcelReader.createBundle(parcel, n);
                    continue;
                case '\017':
                    arrayList3 = SafeParcelReader.createStringList(parcel, n);
                    continue;
                case '\020':
                    str3 = SafeParcelReader.createString(parcel, n);
                    continue;
                case '\021':
                    str4 = SafeParcelReader.createString(parcel, n);
                    continue;
                case '\022':
                    bool3 = SafeParcelReader.readBoolean(parcel, n);
                    continue;
                case '\023':
                    zzc2 = SafeParcelReader.createParcelable(parcel, n, zzc.CREATOR);
                    continue;
                case '\024':
                    j2 = SafeParcelReader.readInt(parcel, n);
                    continue;
                case '\025':
                    str5 = SafeParcelReader.createString(parcel, n);
                    continue;
                case '\026':
                    arrayList4 = SafeParcelReader.createStringList(parcel, n);
                    continue;
                case '\027':
                    k2 = SafeParcelReader.readInt(parcel, n);
                    continue;
                // Id 24 breaks out of the switch to the read below; every other id continues the
                // loop before reaching it.
                case '\030':
                    break;
            }
            // Only field 24 reaches this line, and its string becomes the last constructor
            // argument.
            str6 = SafeParcelReader.createString(parcel, n);
        }
        // Throws unless the cursor sits exactly at m, which rejects a parcel whose last field
        // overran the object.
        SafeParcelReader.ensureAtEnd(parcel, m);
        return new zzl(i, l, bundle1, k, arrayList2, bool1, j, bool2, str1, zzfh1, location1, str2, bundle2, bundle3, arrayList3, str3, str4, bool3, zzc2, j2,
                str5, arrayList4, k2, str6);
    }

    @Override
    public final Object[] newArray(int size) {
        // A typed array, so callers receive zzl[] rather than Object[].
        return new zzl[size];
    }
}
