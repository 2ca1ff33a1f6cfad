/*
 * Key for a subtype element that can stand in for a base key. It keeps the key at the root of any
 * chain of ElementKeys, and a mapper that casts a found element to the subtype.
 */
package app.context;

import ja.l_2;

import ka.n_2;

public abstract class ElementKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final l_2<CoroutineContext.Element, E> mapper;
    private final CoroutineContext.Key<?> topKey;

    public ElementKey(CoroutineContext.Key<B> baseKey, l_2<? super CoroutineContext.Element, ? extends E> mapper2) {
        n_2.e(baseKey, "baseKey");
        this.mapper = (l_2<CoroutineContext.Element, E>) (l_2) mapper2;
        // Chains collapse: key C built on ElementKey B, which is built on plain key A, gets topKey
        // A.
        this.topKey = baseKey instanceof ElementKey ? ((ElementKey) baseKey).topKey : baseKey;
    }

    public final boolean matches(CoroutineContext.Key<?> key) {
        n_2.e(key, "key");
        return key == this || this.topKey == key;
    }

    public final E cast(CoroutineContext.Element element) {
        n_2.e(element, "element");
        return (E) this.mapper.j(element);
    }
}
