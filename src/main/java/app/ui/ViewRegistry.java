/*
 * Holds one shared, raw-typed WeakHashMap in a static field.
 */
package app.ui;

import java.util.WeakHashMap;

@Deprecated
public final class ViewRegistry {
    /**
     * Entries drop out once their keys are no longer strongly reachable elsewhere, and the map
     * itself is not synchronized.
     */
    public static final WeakHashMap registry = new WeakHashMap<>();
}
