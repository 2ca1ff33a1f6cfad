/*
 * One step of the fold that ContextOps.plus runs over the added context. Given the accumulated
 * context and one element, it removes any element with the same key and then adds the new one, so
 * the added side overrides.
 */
package app.context;

import ja.p;

import ka.n_2;
import ka.o_2;

final class PlusFold extends o_2 implements p {
    public static final PlusFold INSTANCE = new PlusFold();

    PlusFold() {
        super(2);
    }

    @Override
    public final Object m(Object obj, Object obj2) {
        CoroutineContext cc = (CoroutineContext) obj;
        CoroutineContext.Element element2 = (CoroutineContext.Element) obj2;
        CoroutineContext result = element2;
        n_2.e(cc, "acc");
        n_2.e(result, "element");
        // If the removal leaves nothing, the new element alone is the result. Example: acc {A, B}
        // plus a new B' gives {A} after removal, then a combination of B' and A.
        CoroutineContext minusKey = cc.minusKey(element2.getKey());
        EmptyContext empty = EmptyContext.INSTANCE;
        if (minusKey != empty) {
            ContextNode.Marker marker = ContextNode.MARKER;
            ContextNode.Marker markerKey = ContextNode.Marker.INSTANCE;
            ContextNode node = minusKey.get(markerKey);
            if (node == null) {
                result = new CombinedContext(element2, minusKey);
            } else {
                // keep the marked node outermost
                CoroutineContext left = minusKey.minusKey(markerKey);
                if (left == empty) {
                    result = new CombinedContext(node, result);
                } else {
                    result = new CombinedContext(node, new CombinedContext(element2, left));
                }
            }
        }
        return result;
    }
}
