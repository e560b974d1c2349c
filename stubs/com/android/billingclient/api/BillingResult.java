// Stand-in for Play Billing's BillingResult: only the response code.
package com.android.billingclient.api;

/**
 * Only a response code; Play Billing's BillingResult also carries a debug message.
 */
public class BillingResult {
    private int mResponseCode;

    private BillingResult() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public static class Builder {
        private int mResponseCode;

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult billingResult = new BillingResult();
            billingResult.mResponseCode = mResponseCode;
            return billingResult;
        }
    }
}
