/*
 * Packs three unrelated jobs into one Runnable, with kind selecting how target and arg are cast.
 * Kind 0 removes an ImageView from its ViewGroup. Kind 1 starts purchase and product queries on a
 * BillingClient. Any other kind shows a short toast. Callers must pair each kind with matching
 * object types, or run throws ClassCastException.
 */
package app.billing;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Arrays;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DispatchRunnable( Object target, final int kind,final Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
         switch(kind){
            case 0:
                ViewGroup viewGroup = (ViewGroup) target;
                ImageView imageView = (ImageView) arg;
                // A failed removal is only printed, so the posted message does not crash the UI
                // loop.
                try{
                    viewGroup.removeView(imageView);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
             // Kind 1: queries both in-app and subscription purchases, using whichever billing API
             // form isSubscriptionsSupported selects. It then requests product details for ahaSkus.
             case 1:
                 BillingManager.SetupListener setupListener = (BillingManager.SetupListener) target;
                 BillingClient client = (BillingClient) arg;
                 if (BillingManager.isSubscriptionsSupported()) {
                     client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchaseUpdateForwarderA(setupListener));
                     client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchaseUpdateForwarderB(setupListener));
                 } else {
                     client.queryPurchasesAsync("inapp", new PurchaseUpdateForwarderC(setupListener));
                     client.queryPurchasesAsync("subs", new PurchaseUpdateForwarderD(setupListener));
                 }
                 // The product query is issued right away, without waiting for the asynchronous
                 // purchase results.
                 BillingManager.queryProducts(setupListener.manager, client, Arrays.asList(BillingManager.ahaSkus));
                 break;
            // Every kind other than 0 and 1 lands here, expecting an Activity and a message
            // string.
            default:
                Activity activity = (Activity) target;
                String tips = (String) arg;
                AppUtil.showShortToastDirect(activity, tips);
        }
    }
}
