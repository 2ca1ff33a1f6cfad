/*
 * Supplies a single long timestamp through getTimestamp.
 */
package app.call.ui;

public interface TimestampSource {
    long getTimestamp();
}
