// Stand-in for Google Play Billing (com.android.billingclient.api): only the members the app calls.
// It answers UNPAID: no purchase ever succeeds unless test code calls BillingClient.setPaidForTest(true).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
