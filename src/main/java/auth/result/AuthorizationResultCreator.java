/*
 * Rebuilds an AuthorizationResult from a parcel written in the field-tagged layout that
 * ParcelReader reads. The header gives the end position, and each field then starts with an int
 * whose low 16 bits are its id. Ids 1 to 6 fill the six constructor arguments, unknown ids are
 * skipped, and absent fields stay null.
 */
package auth.result;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class AuthorizationResultCreator implements Parcelable.Creator<AuthorizationResult> {
  @Override
  public final AuthorizationResult createFromParcel(Parcel in) {
    int B = ParcelReader.readHeader(in);
    String accessToken = null;
    String idToken = null;
    String serverAuthCode = null;
    ArrayList<String> grantedScopes = null;
    GoogleSignInAccount res = null;
    PendingIntent resolution = null;

    // Fields may arrive in any order; a repeated id overwrites the earlier value, since each case
    // simply assigns.
    while (in.dataPosition() < B) {
      int w = in.readInt();

      // Casting to char keeps the low 16 bits; for example, a header of 0x00100003 selects id 3,
      // the server auth code.
      switch ((char) w) {
        case 1:
          accessToken = ParcelReader.readString(in, w);
          break;
        case 2:
          idToken = ParcelReader.readString(in, w);
          break;
        case 3:
          serverAuthCode = ParcelReader.readString(in, w);
          break;
        case 4:
          grantedScopes = ParcelReader.readStringList(in, w);
          break;
        case 5:
          res = ParcelReader.readParcelable(in, w, GoogleSignInAccount.CREATOR);
          break;
        case 6:
          resolution = ParcelReader.readParcelable(in, w, PendingIntent.CREATOR);
          break;          
        default:
          ParcelReader.skipField(in, w);
      }
    }

    ParcelReader.checkEnd(in, B);

    return new AuthorizationResult(accessToken, idToken, serverAuthCode, grantedScopes, res, resolution);
  }

  @Override
  public final AuthorizationResult[] newArray(int size) {
    return new AuthorizationResult[size];
  }
}
