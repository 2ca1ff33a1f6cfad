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
                final LikesActivity.RefreshHolder holder = (LikesActivity.RefreshHolder) target;
                try {
                    LikesActivity.firstAdapterOf(holder.this$0).notifyDataSetChanged();
                    LikesActivity.secondAdapterOf(holder.this$0).notifyDataSetChanged();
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
