/*
 * Decodes a SignInPassword from a field-tagged parcel. Id 1 is read as the first constructor
 * string and id 2 as the password, in whatever order they appear; other ids are skipped, and
 * missing ones stay null.
 */
package auth.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SignInPassword;

import parcel.ParcelReader;

public final class SignInPasswordCreator implements Parcelable.Creator<SignInPassword> {
  @Override
  public final SignInPassword createFromParcel(Parcel in) {
    int B = ParcelReader.readHeader(in);

    String res = null;
    String password = null;

    while (in.dataPosition() < B) {
      int w = in.readInt();

      switch ((char) w) {
        case 1:
          res = ParcelReader.readString(in, w);
          break;
        case 2:
          password = ParcelReader.readString(in, w);
          break;
        default:
          ParcelReader.skipField(in, w);
      }
    }

    ParcelReader.checkEnd(in, B);

    return new SignInPassword(res, password);
  }

  @Override
  public final SignInPassword[] newArray(int size) {
    return new SignInPassword[size];
  }
}
