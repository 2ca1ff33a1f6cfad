/*
 * Exposes a binder-facing measurement API by forwarding each call to a single wrapped u_2 instance
 * and returning its result directly. Arguments pass through unchanged, except that objects
 * arriving as IObjectWrapper are unwrapped before forwarding and a null wrapper is passed on as
 * null. The adapter keeps no state beyond the wrapped instance, which is fixed at construction.
 */
package ads.binder;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

import m2.u_2;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class AnalyticsServiceAdapter extends MeasurementProxyStub {
    /**
     * Set once by the constructor and never replaced; every method delegates to it.
     */
    private final u_2 analytics;

    public final void setCurrentScreen(IObjectWrapper objectWrapperActivity, String str, String str2) throws RemoteException {
        // A null wrapper becomes a null Activity; a non-null one is unwrapped and cast, so an
        // unwrapped object that is not an Activity raises ClassCastException here.
        this.analytics.w(objectWrapperActivity != null ? (Activity) ObjectWrapper.unwrap(objectWrapperActivity) : null,
                str, str2);
    }

    public final void setUserProperty(IObjectWrapper objectWrapperActivity, String str, String str2) throws RemoteException {
        // The wrapper arrives first but is forwarded as the last argument, unwrapped without a
        // cast, so the two strings move ahead of it.
        this.analytics.x(str, str2, objectWrapperActivity != null ? ObjectWrapper.unwrap(objectWrapperActivity) : null);
    }

    /**
     * Package-private, so only classes in ads.binder can create adapters; the instance is stored
     * without a null check, so a null makes every later call fail with NullPointerException.
     */
    AnalyticsServiceAdapter(u_2 analyticsService) {
        this.analytics = analyticsService;
    }

    public final void logEvent(Bundle bundle, String str, String str2) throws RemoteException {
        this.analytics.f(bundle, str, str2);
    }

    public final void setMinimumSessionDuration(String str) throws RemoteException {
        this.analytics.g(str);
    }

    public final void setConditionalUserProperty(Bundle bundle, String str, String str2) throws RemoteException {
        this.analytics.q(bundle, str, str2);
    }

    public final void clearConditionalUserProperty(Bundle bundle) throws RemoteException {
        this.analytics.s(bundle);
    }

    public final void setDefaultEventParameters(Bundle bundle) throws RemoteException {
        this.analytics.u(bundle);
    }

    public final void performAction(Bundle bundle) throws RemoteException {
        this.analytics.v(bundle);
    }

    public final long getSessionId() throws RemoteException {
        return this.analytics.h();
    }

    public final String getAppInstanceId() throws RemoteException {
        return this.analytics.j();
    }

    public final String getGmpAppId() throws RemoteException {
        return this.analytics.n();
    }

    public final String getCurrentScreenClass() throws RemoteException {
        return this.analytics.l();
    }

    public final String getAppId() throws RemoteException {
        return this.analytics.i();
    }

    public final int getMaxUserProperties(String str) throws RemoteException {
        return this.analytics.o(str);
    }

    public final Bundle getConditionalUserPropertiesBundle(Bundle bundle) throws RemoteException {
        return this.analytics.t(bundle);
    }

    public final String getCachedAppInstanceId() throws RemoteException {
        return this.analytics.m();
    }

    public final List getConditionalUserProperties(String str, String str2) throws RemoteException {
        return this.analytics.k(str, str2);
    }

    public final Map getUserProperties(String str, String str2, boolean z) throws RemoteException {
        return this.analytics.p(str, str2, z);
    }

    public final void resetAnalyticsData(String str) throws RemoteException {
        this.analytics.e(str);
    }
}
