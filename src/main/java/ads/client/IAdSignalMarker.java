/*
 * Empty binder interface: it extends IInterface and declares no methods.
 */
package ads.client;

import android.os.IInterface;

public interface IAdSignalMarker extends IInterface
{

}
