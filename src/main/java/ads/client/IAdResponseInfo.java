/*
 * Read-only view of response data reachable over binder: identifiers, adapter details, extras and
 * a zzu. Every getter may throw RemoteException because calls can cross processes.
 */
package ads.client;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzu;

import java.util.ArrayList;

public interface IAdResponseInfo extends IInterface
{
    public String getMediationAdapterClassName() throws RemoteException;

    public ArrayList getAdapterResponses() throws RemoteException;

    public zzu getResponseInfo() throws RemoteException;

    public String getResponseId() throws RemoteException;

    public Bundle getExtras() throws RemoteException;
}
