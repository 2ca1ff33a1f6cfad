/*
 * Abstract subtype of AbstractEvent that adds no members of its own.
 */
package app.listener;

import app.core.AbstractEvent;

public abstract class BaseEvent extends AbstractEvent {
}
