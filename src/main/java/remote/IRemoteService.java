/*
 * Declares the binder interface of the chat service: session control, message and stamp sending,
 * icon fetching and connection queries. Several calls take an ITaskCallback. Stub registers itself
 * under the descriptor "remote.IRemoteService" and returns itself as its binder, so code holding a
 * Stub calls its methods directly.
 */
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.service.ChatServiceApi;

import com.velbetro.sayhi.ITaskCallback;

/**
 * Binder interface of the chat service. The service runs in the app's own process, so callers
 * get the Stub itself.
 */
public interface IRemoteService extends IInterface, ChatServiceApi {

    void resetSession() throws RemoteException;

    void clearSession() throws RemoteException;

    void reconnect(ITaskCallback callback) throws RemoteException;

    void getPointsLeft(int requestSequence, String hiNo) throws RemoteException;

    void sendMessage(String hiNo, String message, boolean isReSend, String translateTo, ITaskCallback callback) throws RemoteException;

    void sendStamp(String toHiNo, String stampUrl, int cnt, boolean ret, boolean toMale, ITaskCallback callback) throws RemoteException;

    void resendMessage(long timestamp, boolean toMale) throws RemoteException;

    int getSequence() throws RemoteException;

    boolean isConnected() throws RemoteException;

    void fetchIcon(String bucket, String keyName, String fnm, ITaskCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteService {

        public Stub() {
            // Registering under this descriptor lets queryLocalInterface with the same string
            // return this object within the same process.
            attachInterface(this, "remote.IRemoteService");
        }

        public final IBinder asBinder() {
            return this;
        }
    }
}
