/*
 * Declares a single release call with no arguments or result.
 */
package ads.binder;

public interface Releasable {
    void release();
}
