// Stand-in for Google Play Billing (com.android.billingclient.api): only the members the app calls.
// It answers UNPAID: no purchase ever succeeds unless test code calls BillingClient.setPaidForTest(true).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    final String productId;

    private BillingFlowParams(final String productId) {
        this.productId = productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productId;

        public Builder setProductDetailsParamsList(final List<ProductDetailsParams> list) {
            // Only the first entry's product id is kept.
            productId = list.isEmpty() ? null : list.get(0).productDetails.getProductId();
            return this;
        }

        public Builder setSkuDetails(final SkuDetails skuDetails) {
            productId = skuDetails.getSku();
            return this;
        }

        /**
         * Nothing is checked here, unlike the real builder, which throws when no product is given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(productId);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(final ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(final ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
