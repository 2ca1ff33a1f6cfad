package app.billing;

import com.android.billingclient.api.g_2;
import com.android.billingclient.api.m_2;

import java.util.List;

/**
 * Passes billing results on; the controller is looked up from the owner on every callback.
 */
public final class PurchaseUpdateForwarderB implements m_2 {
    public final PurchaseController.PurchaseOwner owner;

    public PurchaseUpdateForwarderB(PurchaseController.PurchaseOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void b(g_2 result, List list) {
        owner.getController().handleBillingResult(result, list);
    }
}
