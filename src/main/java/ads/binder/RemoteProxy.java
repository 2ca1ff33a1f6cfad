/*
 * Base for binder proxies: a subclass gets a parcel from createData(), writes its arguments, then
 * sends it with transactForReply() when it reads a result or transactNoResult() otherwise. Both
 * block until the call returns, rethrow an exception the receiver wrote into the reply, and always
 * recycle the data parcel.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sending side of an ads binder interface. Every request starts with the descriptor token.
 */
public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel createData() {
        Parcel data = Parcel.obtain();
        // The token goes first so the receiver's enforceInterface check accepts the call.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * The caller reads the reply and recycles it.
     */
    protected final Parcel transactForReply(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            // On failure the reply is recycled here, since the caller never receives it.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    protected final void transactNoResult(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
