// Stand-in for Play Billing's ConsumeParams: holds the purchase token.
package com.android.billingclient.api;

public class ConsumeParams {
    private String mPurchaseToken;

    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Package-private here, unlike Play Billing's public getter, so only the stub client reads it.
     */
    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {
        private String mPurchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            ConsumeParams params = new ConsumeParams();
            params.mPurchaseToken = mPurchaseToken;
            return params;
        }
    }
}
