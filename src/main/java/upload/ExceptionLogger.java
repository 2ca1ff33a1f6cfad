package upload;

import android.content.Context;

import app.call.ui.UpdateListener;
import logging.Logger;

/**
 * Result of a retried avatar upload: a failure is logged with the file name.
 */
public final class ExceptionLogger implements UpdateListener {
    private final String fileName;

    public ExceptionLogger(final String fileName, final Context context) {
        this.fileName = fileName;
    }

    @Override
    public void onUpdate(final int resultCode, final Object payload) {
        if (resultCode != 0) {
            Logger.logError("ServStub", "ERROR in upload " + fileName + ": " + resultCode, null);
        }
    }
}
