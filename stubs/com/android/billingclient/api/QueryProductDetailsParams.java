// Stand-in for Play Billing's QueryProductDetailsParams: holds the products asked for.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    private List<Product> mProductList;

    private QueryProductDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> getProductList() {
        return mProductList;
    }

    public static class Builder {
        private List<Product> mProductList;

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            mProductList = productList;
            return this;
        }

        /**
         * No checks here, while Play Billing's build rejects an empty list or products of mixed
         * types.
         */
        public QueryProductDetailsParams build() {
            QueryProductDetailsParams params = new QueryProductDetailsParams();
            params.mProductList = mProductList;
            return params;
        }
    }

    public static class Product {
        private String mProductId;
        private String mProductType;

        private Product() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String getProductId() {
            return mProductId;
        }

        public static class Builder {
            private String mProductId;
            private String mProductType;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                mProductType = productType;
                return this;
            }

            public Product build() {
                Product product = new Product();
                product.mProductId = mProductId;
                product.mProductType = mProductType;
                return product;
            }
        }
    }
}
