// Stand-in for Google Play Billing (com.android.billingclient.api): only the members the app calls.
// It answers UNPAID: no purchase ever succeeds unless test code calls BillingClient.setPaidForTest(true).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(final int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
