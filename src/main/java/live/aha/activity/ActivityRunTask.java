/*
 * Wraps one of three UI refresh actions in a Runnable, chosen by the int given to the constructor
 * and applied to an untyped target that run casts to the class that kind expects.
 */
package live.aha.activity;

/**
 * Kind 0 refreshes a LikesActivity.ReceivedAdapter and logs failures. Kind 1 refreshes a
 * CameraPagerAdapter. Any other kind lays out a VideoChatViewHelper's battle header.
 */
public final class ActivityRunTask implements Runnable {

    private final int kind;
    /**
     * Cast in run to LikesActivity.ReceivedAdapter, CameraPagerAdapter or VideoChatViewHelper,
     * depending on kind.
     */
    private final Object target;

    public ActivityRunTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // A target of the wrong class throws ClassCastException; in kind 0 the cast sits before
        // the try, so the catch covers only the refresh call.
        switch(kind) {
            case 0: {
                final LikesActivity.ReceivedAdapter adapter = (LikesActivity.ReceivedAdapter) target;
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1:
                ((MatchFlipActivity.CameraPagerAdapter) target).notifyDataSetChanged();
                break;
            default:
                VideoChatViewHelper.layoutBattleHeader((VideoChatViewHelper) target);
                break;
        }

    }
}
