package app.tasks;

/**
 * The same task as tasks.LoadTask, under the name the sign-in callbacks use.
 */
public final class LoadTask extends tasks.LoadTask {

    public LoadTask(final Object owner, final int kind, final Object data) {
        super(owner, kind, data);
    }
}
