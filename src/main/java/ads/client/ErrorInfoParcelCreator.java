/*
 * Rebuilds a zzen from a SafeParcel-formatted Parcel by walking its tagged fields up to the end
 * offset taken from the object header. It then passes the two ints and the message to the
 * constructor.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzen;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ErrorInfoParcelCreator implements Parcelable.Creator {
   @Override
   public final zzen createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      int code = 0;
      String message = null;
      int parcelSize = 0;

      // Fields can arrive in any order. The char cast keeps the low 16 bits of each header as the
      // field id, and unknown ids are skipped.
      while (parcel.dataPosition() < end) {
         int parcelHeader = parcel.readInt();
         switch ((char)parcelHeader) {
            case 1:
               code = SafeParcelReader.readInt(parcel, parcelHeader);
               break;
            case 2:
               parcelSize = SafeParcelReader.readInt(parcel, parcelHeader);
               break;
            case 3:
               message = SafeParcelReader.createString(parcel, parcelHeader);
               break;
            default:
               SafeParcelReader.skipUnknownField(parcel, parcelHeader);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      // A field that never arrived keeps its default, so ids 1 and 2 give 0 and id 3 gives a null
      // message.
      return new zzen(code, parcelSize, message);
   }

   @Override
   public final zzen[] newArray(int size) {
      return new zzen[size];
   }
}
