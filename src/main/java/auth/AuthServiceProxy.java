/*
 * Minimal IInterface that only holds the IBinder given to its package-private constructor and
 * returns it from asBinder; it defines no service calls.
 */
package auth;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Proxy of IAuthService's implementation.
 */
public final class AuthServiceProxy implements IInterface {

    private final IBinder binder;

    AuthServiceProxy(IBinder binder) {
        super();
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
