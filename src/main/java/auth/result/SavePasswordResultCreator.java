/*
 * Turns a field-tagged parcel into a SavePasswordResult by reading field 1 as a PendingIntent
 * until the header's end position. Unknown fields are skipped, so a parcel carrying extra fields
 * still decodes.
 */
package auth.result;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SavePasswordResult;

import parcel.ParcelReader;

public final class SavePasswordResultCreator implements Parcelable.Creator<SavePasswordResult> {
  @Override
  public final SavePasswordResult createFromParcel(Parcel in) {
    int B = ParcelReader.readHeader(in);

    PendingIntent res = null;

    while (in.dataPosition() < B) {
      int w = in.readInt();

      switch ((char) w) {
        case 1:
          // A missing field 1 leaves the PendingIntent null.
          res = ParcelReader.readParcelable(in, w, PendingIntent.CREATOR);
          break;
        default:
          ParcelReader.skipField(in, w);
      }
    }

    ParcelReader.checkEnd(in, B);

    return new SavePasswordResult(res);
  }

  @Override
  public final SavePasswordResult[] newArray(int size) {
    return new SavePasswordResult[size];
  }
}
