/*
 * Defines a binder interface with one call, onTaskResult(int, String), in the usual Stub/Proxy
 * form of android.os.Binder. Stub is the receiving side. Its asInterface returns the local object
 * when the binder registered this descriptor, and a Proxy otherwise. Its onTransact unpacks
 * transaction 1 into onTaskResult. Proxy is the sending side: it writes the token, the int and
 * then the string in the order onTransact reads them back, so both sides must change together.
 */
package com.velbetro.sayhi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskCallback extends IInterface {

    void onTaskResult(int resultCode, String message) throws RemoteException;

    abstract class Stub extends Binder implements ITaskCallback {

        public static final int DEFAULT_CODE = 0;

        /**
         * The transaction code for which onTransact replies with the descriptor string instead of
         * calling onTaskResult.
         */
        private static final int DESCRIPTOR_CODE = 1598968902;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the Stub
            // itself, and asInterface relies on that.
            attachInterface(this, "com.velbetro.sayhi.ITaskCallback");

        }


        public static ITaskCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.velbetro.sayhi.ITaskCallback");
            // A binder without this local interface is wrapped in a Proxy, so calls go through
            // transact.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ITaskCallback)) {
                return new Proxy(iBinder);
            }
            return (ITaskCallback) queryLocalInterface;
        }

        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            if (code != 1) {
                if (code != DESCRIPTOR_CODE) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.velbetro.sayhi.ITaskCallback");
                return true;
            }
            // enforceInterface throws SecurityException when the parcel's token differs, so only
            // parcels written with this descriptor reach onTaskResult.
            data.enforceInterface("com.velbetro.sayhi.ITaskCallback");
            onTaskResult(data.readInt(), data.readString());
            // Marks success for the caller's readException on the Proxy side.
            reply.writeNoException();
            return true;
        }

        public final IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements ITaskCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public final void onTaskResult(int resultCode, String message)
                    throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.velbetro.sayhi.ITaskCallback");
                    obtain.writeInt(resultCode);
                    obtain.writeString(message);
                    // Flag 0 makes this a blocking two-way call, so the reply parcel is filled
                    // before readException reads it.
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        int i = Stub.DEFAULT_CODE;
                    }
                    // Rethrows on this side any exception that the receiving side wrote into the
                    // reply.
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
