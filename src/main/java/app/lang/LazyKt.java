/*
 * Creates lazy values that run their initializer under a lock, backed by SynchronizedLazyImpl.
 */
package app.lang;

import functions.Function0;

public final class LazyKt extends LazyKtBase {
    public static <T> Lazy<T> lazy(Function0<T> function0) {
        return new SynchronizedLazyImpl<>(function0);
    }
}
