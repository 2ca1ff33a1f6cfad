package app.call;

import live.aha.activity.VideoChatViewHelper;

/**
 * kind 0 calls delayedResult and any other kind calls showResultAfterEnd, each passing the three
 * values in order.
 */
public final class MultiArgRunnable implements Runnable {
    public final int kind;
    public final VideoChatViewHelper target;
    public final int value1;
    public final int value2;
    public final int value3;

    /**
     * kind is the last argument, after the three values. For example, (helper, 5, 6, 7, 0) applies
     * 5, 6, 7 through delayedResult.
     */
    public MultiArgRunnable(VideoChatViewHelper videoChatViewHelper, int n, int n2, int n3, int n4) {
        super();
        this.kind = n4;
        this.target = videoChatViewHelper;
        this.value1 = n;
        this.value2 = n2;
        this.value3 = n3;
    }

    public final void run() {
        switch (kind) {
            default: {
                VideoChatViewHelper.showResultAfterEnd(this.target, this.value1, this.value2, this.value3);
                break;
            }
            case 0: {
                VideoChatViewHelper.delayedResult(this.target, this.value1, this.value2, this.value3);
            }
        }
    }
}
