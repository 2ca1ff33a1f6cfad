/*
 * A Handler subclass that adds no behavior; its constructors pass the looper, and optionally a d_2
 * callback, on to Handler.
 */
package messaging.handler;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cloudmessaging.d_2;

public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, d_2 callback) {
        super(looper, callback);
    }
}
