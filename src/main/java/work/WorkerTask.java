package work;

/**
 * Work of one kind for a thread of its own. EventHandler builds one of kind 3 when the account is
 * suspended, but never starts its thread, so nothing runs it.
 */
public final class WorkerTask implements Runnable {
    public final int kind;

    public WorkerTask(final int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
