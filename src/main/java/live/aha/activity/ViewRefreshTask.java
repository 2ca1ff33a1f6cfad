/*
 * Runnable whose int kind selects one of two UI actions on an untyped target, which run casts to
 * the type that kind expects.
 */
package live.aha.activity;

import android.graphics.Color;

/**
 * Kind 0 refreshes a LikesActivity.SentAdapter and logs failures. Any other kind makes
 * a VideoChatViewHelper's remote frame background transparent.
 */
public final class ViewRefreshTask implements Runnable {

    private final int kind;
    private final Object target;

    public ViewRefreshTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch(kind) {
            case 0: {
                final LikesActivity.SentAdapter adapter = (LikesActivity.SentAdapter) target;
                try {
                    // Only the refresh is guarded; a target that is not a SentAdapter throws from
                    // the cast above the try.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                ((VideoChatViewHelper)target).remoteFrame.setBackgroundColor(Color.TRANSPARENT);
                break;
        }

    }
}
