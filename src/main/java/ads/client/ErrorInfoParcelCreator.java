package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzen;

import ads.parcel.ParcelReader;

/**
 * Field 1 holds the code, field 2 a second int, and field 3 the message. Missing ints stay 0 and a
 * missing message stays null.
 */
public final class ErrorInfoParcelCreator implements Parcelable.Creator {
   @Override
   public final zzen createFromParcel(Parcel parcel) {
      int end = ParcelReader.readHeader(parcel);
      int code = 0;
      String message = null;
      int parcelSize = 0;

      while (parcel.dataPosition() < end) {
         int parcelHeader = parcel.readInt();
         switch ((char)parcelHeader) {
            case 1:
               code = ParcelReader.readInt(parcel, parcelHeader);
               break;
            case 2:
               parcelSize = ParcelReader.readInt(parcel, parcelHeader);
               break;
            case 3:
               message = ParcelReader.readString(parcel, parcelHeader);
               break;
            default:
               ParcelReader.skipUnknownField(parcel, parcelHeader);
         }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      // The constructor order differs from the field ids: the field 2 value comes before the
      // message.
      return new zzen(code, parcelSize, message);
   }

   @Override
   public final zzen[] newArray(int size) {
      return new zzen[size];
   }
}
