package live.aha.activity;

/**
 * Kind 0 refreshes both LikesActivity adapters and silently ignores failures. Any other kind
 * expects a MatchFlipActivity target.
 */
public final class LikesRefreshTask implements Runnable {

    private final int kind;
    private final Object target;

    public LikesRefreshTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch(kind) {
            case 0: {
                final LikesActivity activity = (LikesActivity) target;
                try {
                    LikesActivity.firstAdapterOf(activity).notifyDataSetChanged();
                    LikesActivity.secondAdapterOf(activity).notifyDataSetChanged();
                } catch (Exception e) {
                }
                break;
            }
            default:
                MatchFlipActivity.refreshStartListener((MatchFlipActivity) target);
                break;
        }

    }
}
