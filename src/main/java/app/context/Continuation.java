/*
 * Declares a callback that exposes its context and receives a resumption value.
 */
package app.context;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
