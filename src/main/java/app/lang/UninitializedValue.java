/*
 * Unique sentinel, compared by identity, that marks a lazy value not yet computed.
 */
package app.lang;

public final class UninitializedValue {
    public static final UninitializedValue UNINITIALIZED = new UninitializedValue();

    private UninitializedValue() {
    }
}
