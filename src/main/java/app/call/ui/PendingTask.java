package app.call.ui;

/**
 * Work kept until the connection to the server is ready, then run on the service's executor.
 */
public interface PendingTask extends Runnable {
}
