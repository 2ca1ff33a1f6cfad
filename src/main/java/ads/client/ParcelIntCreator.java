/*
 * Parcelable creator that rebuilds a zzdu from a SafeParcel Parcel carrying one int field with id
 * 2.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzdu;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelIntCreator implements Parcelable.Creator {
   @Override
   public final zzdu createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      int value = 0;

      // Other field ids are skipped, and if id 2 is missing the value stays 0. For example, a
      // parcel holding only field 1 yields zzdu(0).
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
      return new zzdu(value);
   }

   @Override
   public final zzdu[] newArray(int size) {
      return new zzdu[size];
   }
}
