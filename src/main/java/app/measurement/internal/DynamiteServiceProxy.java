/*
 * Client side of the measurement service: each service method packs its arguments into a request
 * parcel and sends it over the held IBinder with its own transaction code, then checks the reply
 * for a thrown exception. createRequestParcel writes the interface token that the receiver checks
 * first. Arguments follow in a fixed order, which the receiving side must read in the same order.
 * transactAndCheck recycles both parcels and rethrows failures unchecked. None of the methods
 * reads a result from the reply; queries answer through the BundleFuture they pass.
 */
package app.measurement.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzcl;

import com.google.android.gms.dynamic.IObjectWrapper;

import ads.binder.ParcelUtils;

public final class DynamiteServiceProxy implements AppMeasurementDynamiteService, IInterface {
    /**
     * The service's binder; every call goes through it, and asBinder returns it rather than this
     * object.
     */
    private final IBinder remote;

    DynamiteServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void logWrappedValues(String str, IObjectWrapper objectWrapper, IObjectWrapper objectWrapper2, IObjectWrapper objectWrapper3) throws RemoteException {
        Parcel data = createRequestParcel();
        // This leading int comes before the string and is part of the layout the receiver reads.
        data.writeInt(5);
        data.writeString(str);
        ParcelUtils.writeInterface(data, objectWrapper);
        ParcelUtils.writeInterface(data, objectWrapper2);
        ParcelUtils.writeInterface(data, objectWrapper3);
        // The receiver picks the method by this code alone, so a code must not be shared between
        // methods or changed on one side only.
        transactAndCheck(data, 33);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void activityCreated(IObjectWrapper objectWrapper, Bundle bundle, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        // Wire order is wrapper, Bundle, time; the shown ActivityCreatedTask may pass a null
        // Bundle here.
        ParcelUtils.writeInterface(data, objectWrapper);
        ParcelUtils.writeParcelable(data, bundle);
        data.writeLong(j);
        transactAndCheck(data, 27);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void activityDestroyed(IObjectWrapper objectWrapper, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        // The paused, resumed, started, stopped and destroyed calls share this layout of wrapper
        // then time, so the transaction code alone tells the receiver which event it is.
        ParcelUtils.writeInterface(data, objectWrapper);
        data.writeLong(j);
        transactAndCheck(data, 30);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void activityPaused(IObjectWrapper objectWrapper, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeInterface(data, objectWrapper);
        data.writeLong(j);
        transactAndCheck(data, 29);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void activityResumed(IObjectWrapper objectWrapper, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeInterface(data, objectWrapper);
        data.writeLong(j);
        transactAndCheck(data, 26);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void activityStarted(IObjectWrapper objectWrapper, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeInterface(data, objectWrapper);
        data.writeLong(j);
        transactAndCheck(data, 25);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void activityStopped(IObjectWrapper objectWrapper, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeInterface(data, objectWrapper);
        data.writeLong(j);
        transactAndCheck(data, 28);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    protected final Parcel createRequestParcel() {
        Parcel data = Parcel.obtain();
        // The receiver checks this token before reading any argument, as BundleReceiverStub does
        // with its own descriptor, so every request must start from this method.
        data.writeInterfaceToken("com.google.android.gms.measurement.api.internal.IAppMeasurementDynamiteService");
        return data;
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void getAppInstanceId(BundleFuture bundleFuture) throws RemoteException {
        Parcel data = createRequestParcel();
        // The future is passed as an interface that the service answers through; the answer
        // reaches BundleFuture.setBundle, not this method's reply.
        ParcelUtils.writeInterface(data, bundleFuture);
        transactAndCheck(data, 22);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void getCachedAppInstanceId(BundleFuture bundleFuture) throws RemoteException {
        // The session id, cached and live app instance id, and screen name queries share this
        // layout of just the future and differ only in their code.
        Parcel data = createRequestParcel();
        ParcelUtils.writeInterface(data, bundleFuture);
        transactAndCheck(data, 21);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void getConditionalUserProperties(String str, String str2, BundleFuture bundleFuture) throws RemoteException {
        Parcel data = createRequestParcel();
        data.writeString(str);
        data.writeString(str2);
        ParcelUtils.writeInterface(data, bundleFuture);
        transactAndCheck(data, 10);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void getCurrentScreenName(BundleFuture bundleFuture) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeInterface(data, bundleFuture);
        transactAndCheck(data, 19);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void getMaxUserPropertyCount(String str, BundleFuture bundleFuture) throws RemoteException {
        Parcel data = createRequestParcel();
        data.writeString(str);
        ParcelUtils.writeInterface(data, bundleFuture);
        transactAndCheck(data, 6);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void getSessionId(BundleFuture bundleFuture) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeInterface(data, bundleFuture);
        transactAndCheck(data, 16);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void getUserProperties(String str, String str2, boolean z, BundleFuture bundleFuture) throws RemoteException {
        Parcel data = createRequestParcel();
        data.writeString(str);
        data.writeString(str2);
        int i = ParcelUtils.FLAGS;
        // The boolean travels as an int: 1 for true, 0 for false.
        data.writeInt(z ? 1 : 0);
        ParcelUtils.writeInterface(data, bundleFuture);
        transactAndCheck(data, 5);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void initialize(IObjectWrapper objectWrapper, zzcl zzclVar, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeInterface(data, objectWrapper);
        ParcelUtils.writeParcelable(data, zzclVar);
        data.writeLong(j);
        transactAndCheck(data, 1);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void logEventFromSource(IObjectWrapper objectWrapper, String str, String str2, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeInterface(data, objectWrapper);
        data.writeString(str);
        data.writeString(str2);
        data.writeLong(j);
        transactAndCheck(data, 15);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void logEventWithParams(String str, String str2, Bundle bundle, boolean z, boolean z2, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        data.writeString(str);
        data.writeString(str2);
        ParcelUtils.writeParcelable(data, bundle);
        // Both flags are sent as 1/0 ints in parameter order after the Bundle; with z true and z2
        // false, the ints written are 1 then 0.
        data.writeInt(z ? 1 : 0);
        data.writeInt(z2 ? 1 : 0);
        data.writeLong(j);
        transactAndCheck(data, 2);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void registerEventInterceptor(Bundle bundle, BundleFuture bundleFuture, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeParcelable(data, bundle);
        ParcelUtils.writeInterface(data, bundleFuture);
        data.writeLong(j);
        transactAndCheck(data, 32);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void registerReceiver(BundleFuture bundleFuture) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeInterface(data, bundleFuture);
        transactAndCheck(data, 17);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void resetData(Bundle bundle, long j) throws RemoteException {
        // The Bundle comes first, then the time; as in every method here, nothing is read back
        // except an exception.
        Parcel data = createRequestParcel();
        ParcelUtils.writeParcelable(data, bundle);
        data.writeLong(j);
        transactAndCheck(data, 8);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void saveActivityState(IObjectWrapper objectWrapper, BundleFuture bundleFuture, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        // The future follows the wrapper so the service can answer with the state to save;
        // ActivitySaveStateTask passes the same future its listener waits on.
        ParcelUtils.writeInterface(data, objectWrapper);
        ParcelUtils.writeInterface(data, bundleFuture);
        data.writeLong(j);
        transactAndCheck(data, 31);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void setConditionalUserProperty(Bundle bundle, String str, String str2) throws RemoteException {
        Parcel data = createRequestParcel();
        // The strings are written before the Bundle, although the Bundle is the first parameter;
        // the receiver reads the wire order, not the parameter order.
        data.writeString(str);
        data.writeString(str2);
        ParcelUtils.writeParcelable(data, bundle);
        transactAndCheck(data, 9);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void setDefaultEventParameters(Bundle bundle, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        // Same layout as resetData, Bundle then time, told apart by the transaction code alone.
        ParcelUtils.writeParcelable(data, bundle);
        data.writeLong(j);
        transactAndCheck(data, 44);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void setSessionTimeout(long j, String str) throws RemoteException {
        Parcel data = createRequestParcel();
        // The String goes first on the wire, although the long is the first parameter.
        data.writeString(str);
        data.writeLong(j);
        transactAndCheck(data, 24);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void setUserId(long j, String str) throws RemoteException {
        Parcel data = createRequestParcel();
        // As in setSessionTimeout, the String goes first and then the long, the reverse of the
        // parameter order.
        data.writeString(str);
        data.writeLong(j);
        transactAndCheck(data, 23);
    }

    @Override // app.measurement.internal.AppMeasurementDynamiteService
    public final void setUserProperty(String str, String str2, IObjectWrapper objectWrapper, boolean z, long j) throws RemoteException {
        Parcel data = createRequestParcel();
        data.writeString(str);
        data.writeString(str2);
        ParcelUtils.writeInterface(data, objectWrapper);
        // The flag is sent as an int, 1 or 0, between the wrapper and the time.
        data.writeInt(z ? 1 : 0);
        data.writeLong(j);
        transactAndCheck(data, 4);
    }

    /**
     * Sends a synchronous call (flags 0, so the thread waits for the reply) and lets readException
     * rethrow any exception the receiver wrote. The request parcel is recycled here on both
     * success and failure, so callers must not touch it after this call.
     */
    protected final void transactAndCheck(Parcel parcel, int i) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                this.remote.transact(i, parcel, reply, 0);
                // readException throws if the receiver wrote an exception into the reply; nothing
                // else is read from it.
                reply.readException();
            } finally {
                parcel.recycle();
                reply.recycle();
            }
        } catch (Throwable th) {
            // Any failure, including a checked RemoteException from transact, leaves through
            // rethrowUnchecked unchanged and unwrapped, so callers see the original type.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable, including checked ones such as RemoteException, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
