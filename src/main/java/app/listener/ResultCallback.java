/*
 * Receives a result string and a message together in one call.
 */
package app.listener;

public interface ResultCallback {

  void onResult(String result, String message);
}
