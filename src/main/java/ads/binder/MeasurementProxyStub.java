package ads.binder;

/**
 * Receiving side through which the ads module reaches the app's measurement SDK.
 */
public abstract class MeasurementProxyStub extends RemoteStub {

    protected MeasurementProxyStub() {
        super(null);
    }
}
