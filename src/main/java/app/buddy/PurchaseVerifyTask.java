/*
 * Confirms a purchase and reports the result. It runs an AppInitRequest with the account id and
 * token. On success it reads the points count and timestamp from the reply's JSON and passes them
 * to BuddyStore.updateLatestSeq. When that returns true, a localized message about the purchase
 * and the points is stored for the message center contact and shown as a notification. The
 * listener then receives the request result and the purchase.
 */
package app.buddy;

import android.content.ContentResolver;
import android.content.Context;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;
import app.chat.Contact;
import app.request.AppInitRequest;
import app.request.BaseRequest;

import java.util.concurrent.ExecutorService;

import live.brainbattle.R;

import com.android.billingclient.api.Purchase;
import com.velbetro.sayhi.ChatService;

public final class PurchaseVerifyTask implements Runnable {
    public final String accountId;
    public final String token;
    public final Context context;
    public final UpdateListener callback;
    public final Purchase purchase;

    public PurchaseVerifyTask(String accountId, String token, Context context, UpdateListener callback, Purchase purchase) {
        this.accountId = accountId;
        this.token = token;
        this.context = context;
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        String str =this.accountId;
        String str2=      this.token;
        Context appCtx = this.context;
        UpdateListener l = this.callback;
        Purchase pr = this.purchase;
        try {
            BaseRequest req = new AppInitRequest(appCtx, str, str2);
            // Result 0 is the only success path; any other code goes straight to the listener
            // below with the purchase.
            int result = req.execute();
            if (result == 0) {
                try {
                    req.json.getInt("pts");
                } catch (Exception ignored) {
                }
                int pts;
                try {
                    // A missing or non-integer pts becomes 0, but ts has no fallback, so a missing
                    // ts throws and ends the run without calling the listener.
                    pts = req.json.getInt("pts");
                } catch (Exception e) {
                    pts = 0;
                }
                long ts = req.json.getLong("ts");
                boolean updateLatest = BuddyStore.updateLatestSeq(pts, ts);
                int jint = req.json.optInt("add", 0);
                if (jint > 0) {
                    ExecutorService ecs = ChatService.executor;
                }
                String statusMessage = null;
                if (updateLatest) {
                    statusMessage = appCtx.getString(R.string.purchase_succeed) + " " + appCtx.getString(R.string.you_have_points_now, new Object[]{"" + pts});
                }
                // With no message, updateLatestSeq returned false; the listener is still told the
                // result before returning.
                if (statusMessage == null) {
                    l.onUpdate(result, pr);
                    return;
                }
                Contact cnt = AppUtil.getMessageCenterItem(appCtx);
                long now=System.currentTimeMillis();
                String id = cnt.hiNo;
                ContentResolver cr = appCtx.getContentResolver();
                BuddyStore.refreshBuddy(cr, cnt);
                BuddyStore.insertRecordIfAbsent(now, cr, id, "s://" + statusMessage, (short) 0);
                NotificationHelper.showMessageNotification(appCtx, cnt, statusMessage, 0L);
                ExecutorService exec = ChatService.executor;
            }
            l.onUpdate(result, pr);
        } catch (Exception e) {
            // On any exception the stack trace is printed and the listener is not called, so the
            // caller gets no result for this purchase.
            e.printStackTrace();
        }
    }
}
