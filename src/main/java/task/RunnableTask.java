package task;

/**
 * The same task as app.ui.RunnableTask, under the name its callers here use.
 */
public final class RunnableTask extends app.ui.RunnableTask {

    public RunnableTask(final Object target, final int kind, final Object data) {
        super(target, kind, data);
    }
}
