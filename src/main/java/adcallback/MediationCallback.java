package adcallback;

/**
 * Type of the callbacks a mediation adapter reports a loaded ad through.
 */
public interface MediationCallback {
}
