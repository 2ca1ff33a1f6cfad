/*
 * Binder interface with no methods of its own, implemented by FullScreenCallbackStub.
 */
package ads.client;

import android.os.IInterface;

public interface FullScreenCallback extends IInterface {
}
