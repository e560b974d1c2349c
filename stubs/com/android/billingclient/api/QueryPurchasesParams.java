// Stand-in for Play Billing's QueryPurchasesParams: holds the product type asked for.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private String mProductType;

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mProductType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        /**
         * Accepts a null type, where Play Billing's build throws if no product type is set.
         */
        public QueryPurchasesParams build() {
            QueryPurchasesParams params = new QueryPurchasesParams();
            params.mProductType = mProductType;
            return params;
        }
    }
}
