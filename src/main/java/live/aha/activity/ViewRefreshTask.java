package live.aha.activity;

import android.graphics.Color;

/**
 * Kind 0 refreshes the adapter behind a TabHolder.Adapter and logs failures. Any other kind makes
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
                final LikesActivity.TabHolder.Adapter adapter = (LikesActivity.TabHolder.Adapter) target;
                try {
                    adapter.this$0.notifyDataSetChanged();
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
