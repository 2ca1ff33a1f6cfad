package live.aha.activity;

/**
 * Kind 1 tells a MatchFlipActivity that its pager shows the first page.
 */
public final class FirstPageTask implements Runnable {

    private final int kind;
    private final Object target;

    public FirstPageTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 1) {
            MatchFlipActivity.notifyFirstPage((MatchFlipActivity) target);
        }
    }
}
