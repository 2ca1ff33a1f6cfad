/*
 * Unchecked exception that carries only a message.
 */
package app.lang;

public final class UninitializedPropertyException extends RuntimeException {

    public UninitializedPropertyException(String msg) {
        super(msg);
    }
}
