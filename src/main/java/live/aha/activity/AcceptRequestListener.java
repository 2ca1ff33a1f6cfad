/*
 * Handles a click on the accept button of an incoming add-contact dialog. It sends an "addAccept"
 * event with the request's "ts" and the two hiNo values "d" and "h" through the panel's signaling
 * client, then closes the dialog. When no buddy record for the requester exists yet, it asks
 * IMWrapper to add the requester, and AcceptResultCallback reports the result.
 */
package live.aha.activity;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.IMWrapper;

import app.buddy.BuddyStore;
import app.chat.Event;

import org.json.JSONObject;

final class AcceptRequestListener implements View.OnClickListener {
    final BattleCallPanel owner;
    final long timestamp;
    final String myHiNo;
    final String peerHiNo;
    final AlertDialog dialog;
    final Activity activity;

    @Override
    public void onClick(View clickView) {
        // Any failure is printed and skips the remaining steps, including a JSON error or a null
        // signaling client from getSignaling; in that case the dialog stays open and no buddy is
        // added.
        try {
            JSONObject payload = new JSONObject();
            payload.put("e", "addAccept");
            payload.put("ts", timestamp);
            payload.put("d", myHiNo);
            payload.put("h", peerHiNo);
            BattleCallPanel.getSignaling(owner).sendEvent(Event.fromJson(payload));
            dialog.dismiss();

            // add the requester as buddy unless already stored
            if (!BuddyStore.hasRecord(activity, peerHiNo)) {
                IMWrapper.getInstance().addBuddyFromActivity(
                        activity, peerHiNo, myHiNo, new AcceptResultCallback(this)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AcceptRequestListener(BattleCallPanel battleCallPanel, long timestamp, String myHiNo, String peerHiNo, AlertDialog alertDialog, Activity activity) {
        owner = battleCallPanel;
        this.timestamp = timestamp;
        this.myHiNo = myHiNo;
        this.peerHiNo = peerHiNo;
        dialog = alertDialog;
        this.activity = activity;
    }
}
