/*
 * Configures a binder-based service client for the IAuthService interface on top of its
 * superclass, passing the context, looper, a fixed integer, the config and both connection
 * listeners to the superclass constructor. The overrides supply the interface descriptor, the
 * start action, an extras Bundle built once from the AuthOptions, and a fixed number. l() reports
 * whether the config carries an account and auth scopes, and m() turns a raw IBinder into an
 * IInterface.
 */
package auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import authapi.AuthApis;
import authapi.AuthOptions;
import clientconfig.ClientConfig;
import connection.ConnectionCallback;
import connection.ConnectionFailedListener;

/**
 * Client implementation to communicate with the services of IAuthService
 */
public final class AuthServiceClient extends com.google.android.gms.common.internal.c_2 {

    private final Bundle extras;

    public AuthServiceClient(Context context, Looper looper,
                             ClientConfig config, AuthOptions clientSettings,
                             ConnectionCallback connectionCallbacks,
                             ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 16, config, connectionCallbacks, connectionFailedListener);
        // A null AuthOptions yields a new empty Bundle; otherwise the result of toBundle is kept
        // and handed back by every t() call.
        this.extras = clientSettings == null ? new Bundle() : clientSettings.toBundle();
    }

    @Override
    public final boolean l() {
        ClientConfig settings = this.Q();
        // True only when the account name is non-empty and there is at least one scope for
        // AuthApis.API; TextUtils.isEmpty treats both null and "" as empty, so either gives false.
        return !TextUtils.isEmpty(settings.getAccountName()) && !settings.getScopes(AuthApis.API).isEmpty();
    }

    @Override
    protected final IInterface m(IBinder iBinder) {
        IInterface service;
        // A null binder maps to a null service instead of a proxy.
        if (iBinder == null) {
            service = null;
        } else {
            // queryLocalInterface returns the local implementation when the binder lives in the
            // same process, and null otherwise.
            service = iBinder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
            // Any result that is not an AuthServiceProxy, including null from a remote binder, is
            // replaced by a new proxy wrapping the binder.
            service = (service instanceof AuthServiceProxy) ? service : new AuthServiceProxy(iBinder);
        }

        return service;
    }

    @Override
    public final int i() {
        return 12451000;
    }

    @Override
    protected final Bundle t() {
        return this.extras;
    }

    @Override
    protected final String w() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final String x() {
        return "com.google.android.gms.auth.service.START";
    }

}
