/*
 * Concrete Event returned by Event.of, with the code always null and the priority always
 * Priority.DEFAULT. Equality accepts any Event implementation and compares code, payload and
 * priority one by one, and the hash mixes the same three values.
 */
package event;

/**
 * Event without a code and with the default priority.
 */
final class EventImpl<T> extends Event<T> {

  private final Integer code = null;
  private final T payload;
  private final Priority priority;

  EventImpl(T payload) {
    this.payload = payload;
    this.priority = Priority.DEFAULT;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Event) {
      Event<?> other = (Event<?>) o;
      // Codes are compared null-safely, so this event, whose code is null, equals only events
      // whose code is also null.
      return (code == null ? other.getCode() == null : code.equals(other.getCode()))
          && payload.equals(other.getPayload())
          && priority.equals(other.getPriority());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Each step XORs in a field hash and multiplies by 1000003; with the null code the first term
    // is 0 ^ 1000003.
    return (((code == null ? 0 : code.hashCode()) ^ 1000003) * 1000003 ^ payload.hashCode()) * 1000003
        ^ priority.hashCode();
  }

  @Override
  public final String toString() {
    return "Event{code=" + code + ", payload=" + payload + ", priority=" + priority + "}";
  }

  @Override
  public final Integer getCode() {
    return code;
  }

  @Override
  public final T getPayload() {
    return payload;
  }

  @Override
  public final Priority getPriority() {
    return priority;
  }
}
