// Stand-in for Play Billing's BillingFlowParams: holds the products to buy.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    private List<ProductDetailsParams> mProductDetailsParamsList;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> mProductDetailsParamsList;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            mProductDetailsParamsList = productDetailsParamsList;
            return this;
        }

        /**
         * Accepts any list, even null or empty, unlike Play Billing, whose build rejects a flow
         * without product details.
         */
        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.mProductDetailsParamsList = mProductDetailsParamsList;
            return params;
        }
    }

    public static class ProductDetailsParams {
        private ProductDetails mProductDetails;

        private ProductDetailsParams() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails mProductDetails;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                ProductDetailsParams params = new ProductDetailsParams();
                params.mProductDetails = mProductDetails;
                return params;
            }
        }
    }
}
