package ads.binder;

/**
 * Holds the mediation adapter an ad is loaded with.
 */
final class MediationAdapter {
    private final Object adapter;

    MediationAdapter(Object adapter) {
        this.adapter = adapter;
    }

    static Object unwrapAdapter(MediationAdapter mediationAdapter) {
        return mediationAdapter.adapter;
    }
}
