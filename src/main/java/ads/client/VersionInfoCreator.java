/*
 * Parcelable creator that rebuilds a zzw from a SafeParcel Parcel whose only known field is an int
 * with id 2.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzw;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class VersionInfoCreator implements Parcelable.Creator {
   @Override
   public final zzw createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      int value = 0;

      // The loop runs until the header's end offset. Other ids are skipped and an absent id 2
      // leaves the value at 0, after which ensureAtEnd checks the final position.
      while (parcel.dataPosition() < end) {
         int header = parcel.readInt();
         switch ((char)header) {
            case 2:
               value = SafeParcelReader.readInt(parcel, header);
               break;
            default:
               SafeParcelReader.skipUnknownField(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new zzw(value);
   }

   @Override
   public final zzw[] newArray(int size) {
      return new zzw[size];
   }
}
