// Stand-in for Play Billing's ProductDetails: a product with a made-up description and a one-time
// offer at a fixed price.
package com.android.billingclient.api;

public class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails();

    ProductDetails(String productId) {
        mProductId = productId;
    }

    public String getDescription() {
        return "Stand-in product " + mProductId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private OneTimePurchaseOfferDetails() {
        }

        public String getFormattedPrice() {
            return "$2.99";
        }
    }
}
