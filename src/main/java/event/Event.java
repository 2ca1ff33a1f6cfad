/*
 * Abstract event with a code, a payload and a priority; of builds an EventImpl that carries just
 * the payload.
 */
package event;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Event<T> {

  public static <T> Event<T> of(T payload) {
    return new EventImpl<>(payload);
  }

  public abstract Integer getCode();

  public abstract T getPayload();

  public abstract Priority getPriority();
}
