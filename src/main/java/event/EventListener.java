/*
 * Callback that receives one Event carrying a payload of type T per onEvent call.
 */
package event;

public interface EventListener<T> {
  void onEvent(Event<T> event);
}
