/*
 * The binder contract of the measurement service as seen by the app: activity lifecycle reports,
 * event and user-property logging, configuration and queries. Queries take a BundleFuture that the
 * service answers through, so a caller waits on that future instead of on a return value. Every
 * method may throw RemoteException.
 */
package app.measurement.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzcl;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface AppMeasurementDynamiteService extends IInterface {
    void logWrappedValues(String str, IObjectWrapper objectWrapper, IObjectWrapper objectWrapper2, IObjectWrapper objectWrapper3) throws RemoteException;

    /**
     * The trailing long on the activity methods is a time; the shown tasks pass
     * SystemClock.elapsedRealtime taken when the task was built.
     */
    void activityCreated(IObjectWrapper objectWrapper, Bundle bundle, long j) throws RemoteException;

    void activityDestroyed(IObjectWrapper objectWrapper, long j) throws RemoteException;

    void activityPaused(IObjectWrapper objectWrapper, long j) throws RemoteException;

    void activityResumed(IObjectWrapper objectWrapper, long j) throws RemoteException;

    void activityStarted(IObjectWrapper objectWrapper, long j) throws RemoteException;

    void activityStopped(IObjectWrapper objectWrapper, long j) throws RemoteException;

    /**
     * Methods taking a BundleFuture return nothing themselves; the answer arrives as a Bundle set
     * on the future and is read with waitForBundle or waitForString.
     */
    void getAppInstanceId(BundleFuture bundleFuture) throws RemoteException;

    void getCachedAppInstanceId(BundleFuture bundleFuture) throws RemoteException;

    void getConditionalUserProperties(String str, String str2, BundleFuture bundleFuture) throws RemoteException;

    void getCurrentScreenName(BundleFuture bundleFuture) throws RemoteException;

    void getMaxUserPropertyCount(String str, BundleFuture bundleFuture) throws RemoteException;

    void getSessionId(BundleFuture bundleFuture) throws RemoteException;

    void getUserProperties(String str, String str2, boolean z, BundleFuture bundleFuture) throws RemoteException;

    void initialize(IObjectWrapper objectWrapper, zzcl zzclVar, long j) throws RemoteException;

    void logEventFromSource(IObjectWrapper objectWrapper, String str, String str2, long j) throws RemoteException;

    void logEventWithParams(String str, String str2, Bundle bundle, boolean z, boolean z2, long j) throws RemoteException;

    void registerEventInterceptor(Bundle bundle, BundleFuture bundleFuture, long j) throws RemoteException;

    void registerReceiver(BundleFuture bundleFuture) throws RemoteException;

    void resetData(Bundle bundle, long j) throws RemoteException;

    /**
     * The state to save comes back through the future, and ActivityLifecycleListener merges it
     * into the activity's outgoing state.
     */
    void saveActivityState(IObjectWrapper objectWrapper, BundleFuture bundleFuture, long j) throws RemoteException;

    void setConditionalUserProperty(Bundle bundle, String str, String str2) throws RemoteException;

    void setDefaultEventParameters(Bundle bundle, long j) throws RemoteException;

    void setSessionTimeout(long j, String str) throws RemoteException;

    void setUserId(long j, String str) throws RemoteException;

    /**
     * The value is wrapped as an object, so any type can be passed; SetUserPropertyTask passes its
     * wall-clock time here.
     */
    void setUserProperty(String str, String str2, IObjectWrapper objectWrapper, boolean z, long j) throws RemoteException;
}
