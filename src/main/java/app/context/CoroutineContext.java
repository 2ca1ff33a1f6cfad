/*
 * Defines a keyed, immutable set of elements and its default behaviour. ContextOps merges two
 * contexts by folding the right-hand one into the left with PlusFold. ElementOps gives a single
 * element the lookup, removal and merge behaviour that ContextElement delegates to.
 */
package app.context;

import ja.p;

import ka.n_2;

public interface CoroutineContext {
    <R> R fold(R r, p<? super R, ? super Element, ? extends R> function2);

    <E extends Element> E get(Key<E> key);

    CoroutineContext minusKey(Key<?> key);

    CoroutineContext plus(CoroutineContext coroutineContext);

    public static final class ContextOps {
        public static CoroutineContext plus(CoroutineContext base, CoroutineContext context) {
            n_2.e(context, "context");
            // Adding the empty context returns base itself and skips the fold.
            if (context == EmptyContext.INSTANCE) {
                return base;
            }
            return (CoroutineContext) context.fold(base, PlusFold.INSTANCE);
        }
    }

    public interface Element extends CoroutineContext {
        @Override
        <E extends Element> E get(Key<E> key);

        Key<?> getKey();

        public static final class ElementOps {
            public static <E extends Element> E get(Element element, Key<E> key) {
                n_2.e(key, "key");
                return !n_2.a(element.getKey(), key) ? null : (E) element;
            }

            /**
             * Removing an element's own key leaves EmptyContext; any other key leaves the element
             * unchanged.
             */
            public static CoroutineContext minusKey(Element element, Key<?> key) {
                n_2.e(key, "key");
                return n_2.a(element.getKey(), key) ? EmptyContext.INSTANCE : element;
            }

            public static CoroutineContext plus(Element element, CoroutineContext context) {
                n_2.e(context, "context");
                return ContextOps.plus(element, context);
            }
        }
    }

    public interface Key<E extends Element> {
    }
}
