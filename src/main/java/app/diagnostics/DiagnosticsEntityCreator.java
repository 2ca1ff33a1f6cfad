/*
 * Rebuilds a FavaDiagnosticsEntity from a Parcel holding tagged fields. validateHeader gives the
 * end position, and fields are read until that position, with unknown ids skipped. checkEnd then
 * confirms that reading stopped at the end. newArray supplies typed arrays for the Parcelable
 * machinery.
 */
package app.diagnostics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import app.parcel.ParcelReader;

public final class DiagnosticsEntityCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        int end = ParcelReader.validateHeader(parcel);
        int number = 0;
        int secondNumber = 0;
        String text = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id. Absent fields
            // stay 0 or null, and a repeated id keeps its last value.
            switch ((char)header) {
                case 1: {
                    number = ParcelReader.readInt(parcel, header);
                    break;
                }
                case 2: {
                    text = ParcelReader.readString(parcel, header);
                    break;
                }
                case 3: {
                    secondNumber = ParcelReader.readInt(parcel, header);
                    break;
                }
                default: {
                    ParcelReader.skipField(parcel, header);
                }
            }
        }
        ParcelReader.checkEnd(parcel, end);
        // The arguments follow the order id 1, id 3, id 2, not the order of the ids.
        return new FavaDiagnosticsEntity(number, secondNumber, text);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return (Object[])new FavaDiagnosticsEntity[n];
    }
}
