/*
 * Computes a value on first request and caches it, using double-checked locking on a volatile
 * field. That field holds the UNINITIALIZED sentinel until the initializer returns. After success
 * the initializer reference is dropped. Serialization writes an InitializedLazy holding the value,
 * computing it first if needed.
 */
package app.lang;

import java.io.Serializable;

import functions.Function0;
import intrinsics.NullChecks;

final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    private Function0<? extends T> initializer;
    private volatile Object value;
    private final Object lock;

    public SynchronizedLazyImpl(Function0<? extends T> initializer) {
        this.initializer = initializer;
        this.value = UninitializedValue.UNINITIALIZED;
        // Locks on the instance itself, so outside code that synchronizes on this object contends
        // with initialization.
        this.lock = this;
    }

    public T getValue() {
        // Fast path: once the value is set, a single volatile read returns it without taking the
        // lock.
        Object currentValue = this.value;
        if (currentValue != UninitializedValue.UNINITIALIZED) {
            return (T) currentValue;
        } else {
            Object lockObject = this.lock;
            synchronized (lockObject) {
                // Re-reads under the lock because another thread may have finished initializing
                // between the first check and acquiring the lock.
                Object lockedValue = this.value;
                T result = (T) lockedValue;
                if (lockedValue == UninitializedValue.UNINITIALIZED) {
                    Function0<? extends T> initializer = this.initializer;
                    if (initializer == null) {
                        NullChecks.checkNotNull(initializer);
                    }

                    // If invoke throws, value stays UNINITIALIZED and the initializer is kept, so
                    // a later call tries again.
                    result = initializer.invoke();
                    // The volatile write publishes the result to fast-path readers before the
                    // initializer is cleared.
                    this.value = result;
                    // Drops the initializer so objects it captures can be garbage collected.
                    this.initializer = null;
                }

                return result;
            }
        }
    }

    public boolean isInitialized() {
        return this.value != UninitializedValue.UNINITIALIZED;
    }

    public String toString() {
        // Does not start initialization; it prints a fixed message until the value exists.
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

    private final Object writeReplace() {
        return new InitializedLazy<T>(this.getValue());
    }
}
