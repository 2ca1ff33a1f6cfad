/*
 * Empty binder interface: it extends IInterface and declares no methods of its own.
 */
package ads.client;

import android.os.IInterface;

public interface AdEventMarker extends IInterface
{

}
