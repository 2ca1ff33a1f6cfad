// Stand-in for Google Play Billing (com.android.billingclient.api): only the members the app calls.
// It answers UNPAID: no purchase ever succeeds unless test code calls BillingClient.setPaidForTest(true).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(final String productId, final String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * The stand-in store offers no subscriptions.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return Collections.emptyList();
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public static final class OneTimePurchaseOfferDetails {
        /**
         * The stand-in store has no prices.
         */
        public String getFormattedPrice() {
            return "-";
        }
    }

    public static final class SubscriptionOfferDetails {
        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.emptyList();
        }
    }

    public static final class PricingPhase {
        public String getFormattedPrice() {
            return "-";
        }

        public int getRecurrenceMode() {
            return 1;
        }

        public String getBillingPeriod() {
            return "";
        }
    }
}
