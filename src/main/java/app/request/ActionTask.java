/*
 * Defers one of several calls so it can run later, for example on an executor: the int type picks
 * the call in run, and target and arg are cast to that call's parameter types.
 * GiftListRequest.refreshGifts queues type 0 to load gifts.
 */
package app.request;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velbetro.sayhi.points.BuyPointsActivity;

import java.util.List;

import app.call.ui.UpdateListener;
import live.aha.activity.VideoChatViewHelper;
import live.brainbattle.SelectBuddyActivity;

import org.webrtc.SessionDescription;

import app.call.request.BuyHpRequest;

public final class ActionTask implements Runnable {
    public final int type;
    public final Object target;
    public final Object arg;

    public ActionTask(Object obj, int type, Object extra) {
        this.type = type;
        this.target = obj;
        this.arg = extra;
    }

    @Override
    public final void run() {
        // Types 2, 3 and any unlisted value fall to the default. A target or arg of the wrong
        // class for its type makes run throw ClassCastException, and nothing here catches it.
        switch (type) {
            case 0:
                GiftListRequest.loadGifts((Activity) target, (UpdateListener) arg);
                return;
            case 1:
                BuyHpRequest.send((Context) target, (UpdateListener) arg);
                return;
            case 4:
                BuyPointsActivity.PointsAdapter.shakeView((BuyPointsActivity.PointsAdapter) target, (View) arg);
                return;
            case 5:
                VideoChatViewHelper.sendSdpDelayed((VideoChatViewHelper) target, (SessionDescription) arg);
                return;
            default:
                SelectBuddyActivity.showBuddyListOrFinish((SelectBuddyActivity) target, (List) arg);
                return;
        }
    }
}
