/*
 * Decodes a SaveAccountLinkingTokenResult whose only known field is id 1, a PendingIntent read
 * with PendingIntent.CREATOR. Other ids are skipped through ParcelReader, and reading stops at the
 * end position taken from the header.
 */
package auth.result;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SaveAccountLinkingTokenResult;

import parcel.ParcelReader;

public final class SaveAccountLinkingTokenResultCreator implements Parcelable.Creator<SaveAccountLinkingTokenResult> {
  @Override
  public final SaveAccountLinkingTokenResult createFromParcel(Parcel in) {
    int B = ParcelReader.readHeader(in);

    PendingIntent res = null;

    while (in.dataPosition() < B) {
      int w = in.readInt();

      switch ((char) w) {
        case 1:
          // If id 1 appears more than once, the last value wins.
          res = ParcelReader.readParcelable(in, w, PendingIntent.CREATOR);
          break;
        default:
          ParcelReader.skipField(in, w);
      }
    }

    ParcelReader.checkEnd(in, B);

    return new SaveAccountLinkingTokenResult(res);
  }

  @Override
  public final SaveAccountLinkingTokenResult[] newArray(int size) {
    return new SaveAccountLinkingTokenResult[size];
  }
}
