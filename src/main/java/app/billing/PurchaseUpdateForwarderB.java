package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Passes the owned purchases found at setup on to the BillingManager, as new purchases are.
 */
public final class PurchaseUpdateForwarderB implements PurchasesResponseListener {
    public final BillingManager.SetupListener owner;

    public PurchaseUpdateForwarderB(BillingManager.SetupListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List list) {
        owner.manager.onPurchasesUpdated(result, list);
    }
}
