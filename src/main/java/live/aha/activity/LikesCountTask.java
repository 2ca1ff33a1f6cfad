/*
 * Runnable that either refreshes one or both LikesActivity adapters or forwards an error message
 * to a VideoChatViewHelper, depending on kind; target and payload are untyped and cast in run.
 */
package live.aha.activity;

public final class LikesCountTask implements Runnable {

    private final int kind;
    private final Object target;
    private final Object payload;

    public LikesCountTask(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final LikesActivity activity = (LikesActivity) target;
                // A null payload skips the refresh entirely; otherwise the payload must be an
                // Integer, and a failed cast is swallowed by the empty catch.
                if (payload != null) {
                    try {
                        final int which = (Integer) payload;
                        // Payload 1 refreshes only the second adapter, 0 only the first, and any
                        // other number, e.g. 2, refreshes both; each adapter is null-checked
                        // first, so one not yet created is skipped.
                        if (which == 1) {
                            if (LikesActivity.secondAdapterOf(activity) != null) {
                                LikesActivity.secondAdapterOf(activity).notifyDataSetChanged();
                            }
                        } else if (which == 0) {
                            if (LikesActivity.firstAdapterOf(activity) != null) {
                                LikesActivity.firstAdapterOf(activity).notifyDataSetChanged();
                            }
                        } else {
                            if (LikesActivity.firstAdapterOf(activity) != null) {
                                LikesActivity.firstAdapterOf(activity).notifyDataSetChanged();
                            }
                            if (LikesActivity.secondAdapterOf(activity) != null) {
                                LikesActivity.secondAdapterOf(activity).notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            }

            // Every kind other than 0 treats target as a VideoChatViewHelper and payload as the
            // String passed to reportError; payload is not null-checked on this path.
            default:
                VideoChatViewHelper.reportError((VideoChatViewHelper) target, (String) payload);
                break;
        }


    }
}
