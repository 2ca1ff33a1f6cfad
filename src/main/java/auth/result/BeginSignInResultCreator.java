/*
 * Reads a BeginSignInResult from a field-tagged parcel. Only field 1 is kept, as its
 * PendingIntent, and every other field id is skipped; if field 1 is absent, the result is built
 * with null.
 */
package auth.result;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.BeginSignInResult;

import parcel.ParcelReader;

public final class BeginSignInResultCreator implements Parcelable.Creator<BeginSignInResult> {
  @Override
  public final BeginSignInResult createFromParcel(Parcel in) {
    int B = ParcelReader.readHeader(in);

    PendingIntent res = null;

    while (in.dataPosition() < B) {
      int w = in.readInt();

      // Only the low 16 bits of the header choose the field.
      switch ((char) w) {
        case 1:
          res = ParcelReader.readParcelable(in, w, PendingIntent.CREATOR);
          break;
        default:
          ParcelReader.skipField(in, w);
      }
    }

    ParcelReader.checkEnd(in, B);

    return new BeginSignInResult(res);
  }

  @Override
  public final BeginSignInResult[] newArray(int size) {
    return new BeginSignInResult[size];
  }
}
