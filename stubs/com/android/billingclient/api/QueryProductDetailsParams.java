// Stand-in for Google Play Billing (com.android.billingclient.api): only the members the app calls.
// It answers UNPAID: no purchase ever succeeds unless test code calls BillingClient.setPaidForTest(true).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(final List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products = new ArrayList<>();

        public Builder setProductList(final List<Product> products) {
            this.products = new ArrayList<>(products);
            return this;
        }

        /**
         * An empty product list is accepted here, unlike the real builder, which throws.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        final String productId;
        final String productType;

        private Product(final String productId, final String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            public Builder setProductId(final String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(final String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * No check here, while the real builder throws when the id or type is missing.
             */
            public Product build() {
                return new Product(productId, productType);
            }
        }
    }
}
