package androidx.activity;

import app.call.ui.PendingTask;

/**
 * App code that the shrinker filed under this library package: a Runnable that runs a pending
 * task (kind 6) on the thread that runs it.
 */
public final class PendingTaskRunner implements Runnable {
    private final int kind;
    private final Object target;

    public PendingTaskRunner(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 6) {
            ((PendingTask) target).run();
        }
    }
}
