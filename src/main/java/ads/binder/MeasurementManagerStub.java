package ads.binder;

public abstract class MeasurementManagerStub extends RemoteStub implements MeasurementManager {
    public static final int NO_FLAGS = 0;

    /**
     * Abstract base for local implementations, passing a null descriptor to RemoteStub.
     */
    protected MeasurementManagerStub() {
        super(null);
    }
}
