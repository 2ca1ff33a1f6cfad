/*
 * Singleton context with no elements: lookups give null, removal and fold return their input
 * unchanged, and adding another context returns that context.
 */
package app.context;

import ja.p;

import java.io.Serializable;

import ka.n_2;

public final class EmptyContext implements CoroutineContext, Serializable {
    private static final long serialVersionUID = 0;
    public static final EmptyContext INSTANCE;

    private EmptyContext() {
    }

    static {
        EmptyContext coroutineContext = new EmptyContext();
        INSTANCE = coroutineContext;
    }

    @Override
    public final <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        n_2.e(key, "key");
        return null;
    }

    @Override
    public final <R> R fold(R r, p<? super R, ? super CoroutineContext.Element, ? extends R> function2) {
        return r;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        n_2.e(context, "context");
        return context;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        n_2.e(key, "key");
        return this;
    }

    @Override
    public final int hashCode() {
        // The private constructor and readResolve keep a single instance, so a constant hash fits.
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    /**
     * Deserialization returns INSTANCE, so identity checks against it, as in ContextOps.plus and
     * PlusFold, keep working.
     */
    private final Object readResolve() {
        return INSTANCE;
    }
}
