/*
 * Base class for a context that holds exactly one element under a fixed key. Lookups and removals
 * act only for that key, plus merges through CoroutineContext.ContextOps, and fold visits just
 * this one element.
 */
package app.context;

import ja.p;

import ka.n_2;

public abstract class ContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key<?> key;

    public ContextElement(CoroutineContext.Key<?> key2) {
        this.key = key2;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        n_2.e(context, "context");
        return CoroutineContext.ContextOps.plus(this, context);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key2) {
        return CoroutineContext.Element.ElementOps.get(this, key2);
    }

    @Override
    public final CoroutineContext.Key<?> getKey() {
        return this.key;
    }

    @Override
    public final <R> R fold(R initial, p<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        // The operation is applied once, with the initial value and this element.
        return operation.m(initial, this);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key2) {
        return CoroutineContext.Element.ElementOps.minusKey(this, key2);
    }
}
