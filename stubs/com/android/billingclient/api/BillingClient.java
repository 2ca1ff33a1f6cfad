// Stand-in for Google Play Billing (com.android.billingclient.api): only the members the app calls.
// It answers UNPAID: no purchase ever succeeds unless test code calls BillingClient.setPaidForTest(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A store that lists the products asked for (without prices) and refuses every purchase with
 * USER_CANCELED. In paid test mode a purchase is granted and kept as owned. Listeners are called
 * on the main thread, as the real client does.
 */
public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static boolean paidForTest;
    /**
     * Owned purchases live in memory for the process and are shared by every client, unlike the
     * real store, which keeps them per account.
     */
    private static final List<Purchase> owned = new ArrayList<>();

    /**
     * Test code only: makes later purchases succeed (true) or be refused (false, the default).
     */
    public static void setPaidForTest(final boolean paid) {
        paidForTest = paid;
        if (!paid) {
            owned.clear();
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(final PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, while the real client uses it to reach the Play Store service.
     */
    public static Builder newBuilder(final Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(final PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No check is made here, unlike the real builder, which throws when no purchases listener
         * was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener l) {
        // Setup always succeeds here and onBillingServiceDisconnected is never called, whereas the
        // real connection can fail or drop.
        main.post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public BillingResult isFeatureSupported(final String feature) {
        return new BillingResult(FeatureType.PRODUCT_DETAILS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.ERROR);
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            list.add(new ProductDetails(p.productId, p.productType));
        }
        main.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku, params.type));
        }
        main.post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        if (!paidForTest || params.productId == null) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }
        final Purchase p = new Purchase(params.productId, ProductType.INAPP, "token-" + System.nanoTime());
        owned.add(p);
        final List<Purchase> list = new ArrayList<>();
        list.add(p);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                p.acknowledged = true;
            }
        }
        main.post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener l) {
        queryPurchasesAsync(params.productType, l);
    }

    public void queryPurchasesAsync(final String productType, final PurchasesResponseListener l) {
        final List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            if (p.productType.equals(productType)) {
                list.add(p);
            }
        }
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }
}
