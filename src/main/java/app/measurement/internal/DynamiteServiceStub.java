/*
 * Abstract receiver type that pairs the bundle receiver stub with the service interface.
 */
package app.measurement.internal;

public abstract class DynamiteServiceStub extends BundleReceiverStub implements AppMeasurementDynamiteService {
    public static final int NONE = 0;
}
