package app.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.velbetro.sayhi.chatroom.ShowExchangeHistoryActivity;

import app.call.ui.UpdateListener;


public final class TaskRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object arg;

    public TaskRunnable(Object obj, int type, Object extra) {
        this.type = type;
        this.target = obj;
        this.arg = extra;
    }

    /**
     * Builds a type 4 task. The activity is kept in arg and the listener in target, which is the
     * order case 4 casts them back in.
     */
    public TaskRunnable(ShowExchangeHistoryActivity arg, UpdateListener target) {
        this.type = 4;
        this.arg = arg;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                UpdateListener listener = (UpdateListener) target;
                String fileName = (String) arg;
                try {
                    listener.onUpdate(0, "G://" + fileName);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                ReferrerRequest.reportAndClearReferrer((Context) target, (String) arg);
                return;
            case 2:
                // Reports which optional SDK kits are on the classpath whenever that set changes.
                final Context context = (Context) target;
                final AppEventsLogger logger = (AppEventsLogger) arg;
                Bundle params = new Bundle();
                String[] facebookKits = new String[]{
                        "com.facebook.core.Core",
                        "com.facebook.login.Login",
                        "com.facebook.share.Share",
                        "com.facebook.places.Places",
                        "com.facebook.messenger.Messenger",
                        "com.facebook.applinks.AppLinks",
                        "com.facebook.marketing.Marketing",
                        "com.facebook.gamingservices.GamingServices",
                        "com.facebook.all.All",
                        "com.android.billingclient.api.BillingClient",
                        "com.android.vending.billing.IInAppBillingService",
                };
                String[] kitKeys = new String[]{
                        "core_lib_included",
                        "login_lib_included",
                        "share_lib_included",
                        "places_lib_included",
                        "messenger_lib_included",
                        "applinks_lib_included",
                        "marketing_lib_included",
                        "gamingservices_lib_included",
                        "all_lib_included",
                        "billing_client_lib_included",
                        "billing_service_lib_included",
                };
                int countIncludedKits = 0;
                // Bit i is set when class i loads, so the 11 entries fit in the low 11 bits. For
                // example, if only the first two classes are present, the mask is 0b11, which is
                // 3, and the bundle gets core_lib_included and login_lib_included set to 1.
                for (int i = 0; i < 11; i++) {
                    String kitStr = facebookKits[i];
                    String kitKey = kitKeys[i];
                    try {
                        Class.forName(kitStr);
                        params.putInt(kitKey, 1);
                        countIncludedKits |= (1 << i);
                    } catch (ClassNotFoundException e) {
                    }
                }
                SharedPreferences prefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0);
                // The event fires only when the mask differs from the stored one, whose default is
                // 0. So if none of the classes is present, a first run logs nothing. The mask is
                // saved before the event is logged.
                if (prefs.getInt("kitsBitmask", 0) != countIncludedKits) {
                    prefs.edit().putInt("kitsBitmask", countIncludedKits).apply();
                    logger.logEvent("fb_sdk_initialize", params);
                }
                return;
            case 4:
                ShowExchangeHistoryActivity.fetchHistory((ShowExchangeHistoryActivity) this.arg, (UpdateListener) this.target);
                return;
        }
    }
}
