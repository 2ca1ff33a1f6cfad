package common;

/**
 * Argument checks that fail fast with the usual exception.
 */
public final class Preconditions {

    public static <T> T checkNotNull(final T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
