/*
 * Wraps Google Play Billing for the single in-app product "basic_upgrade". initialize builds the
 * client with a purchase listener and starts the connection; once setup reports OK, it checks
 * existing purchases and fetches product details. New purchases reach purchasesUpdatedListener,
 * which consumes each completed basic_upgrade purchase and turns on premium in Singleton. The
 * ownership query sets mPurchased and copies it into Singleton.mPremium. Every response arrives
 * asynchronously, so the fields stay at their defaults until their callbacks run.
 */
package com.cylafen.tilecollapse2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class SalesManager {
    Context mContext;
    /**
     * Result of the latest onPurchasesUpdated call, stored there and not read elsewhere in this
     * class.
     */
    BillingResult mBillingResult;
    /**
     * Details for basic_upgrade; null until a non-empty details response arrives.
     */
    ProductDetails mProductDetails;
    BillingClient mBillingClient;
    /**
     * Ownership as found by the latest isAlreadyPurchaseQuery response.
     */
    boolean mPurchased = false;
    /**
     * Must run before the query methods, which use mBillingClient. queryProductDetailsParams uses
     * it without a null check.
     */
    public void initialize(Context context) {
        mContext = context;

        mBillingClient = BillingClient.newBuilder(mContext).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            // Nothing is retried on disconnect, so later calls find the client not ready.
            public void onBillingServiceDisconnected() {
            }

            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both queries start only after an OK setup. Any other code leaves mPurchased
                // false and mProductDetails null.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                        isAlreadyPurchaseQuery();
                        queryProductDetailsParams();
                    }
            }
        });
    }
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Singleton singleton = Singleton.getInstance();
            singleton.logToServer("onPurchasesUpdated");
            mBillingResult = billingResult;
            // Only an OK result with a non-null list is processed. Each purchase must be PURCHASED
            // and include basic_upgrade. Pending or unrelated purchases are logged and skipped, so
            // premium waits until the purchase completes.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                            || !purchase.getProducts().contains("basic_upgrade")) {
                        singleton.logToServer("purchase state == " + purchase.getPurchaseState());
                        continue;
                    }
                    // Consumption is only started, not awaited, so enablePremium runs whatever the
                    // consume result turns out to be.
                    handlePurchase(purchase);
                    singleton.logToServer("PURCHASE BILLING handlePurchase PURCHASED !");
                    singleton.enablePremium();
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                singleton.logToServer("billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED");
            } else {
                // Handle any other error codes.
                singleton.logToServer("billingResult.getResponseCode() == " + billingResult.getResponseCode());
            }
        }
    };
    /**
     * Checks ownership in two stages. It queries INAPP purchases first, and only if the first
     * listed purchase lacks basic_upgrade does it query SUBS. Only the first purchase of each list
     * is examined.
     */
    public void isAlreadyPurchaseQuery() {
        try {
            Singleton singleton = Singleton.getInstance();

            if (mBillingClient != null) {
                singleton.logToServer("isAlreadyPurchaseQuery");
                // When the client is not ready nothing is queried, and mPurchased keeps its
                // previous value.
                if (mBillingClient.isReady()) {
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                                if (!purchases.isEmpty()) {
                                    if (purchases.get(0).getProducts().contains("basic_upgrade")) {
                                        // Is managed product
                                        mPurchased = true;
                                        singleton.logToServer("mPurchased = true 1");
                                    } else {
                                        // Need to check for subscription
                                        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                                        .setProductType(BillingClient.ProductType.SUBS)
                                                        .build(),
                                                new PurchasesResponseListener() {
                                                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                                                        if (!purchases.isEmpty()) {
                                                            if (purchases.get(0).getProducts().contains("basic_upgrade")) {
                                                                // Is managed product
                                                                mPurchased = true;
                                                                singleton.logToServer("mPurchased = true 2");
                                                            } else {
                                                                mPurchased = false;
                                                                singleton.logToServer("mPurchased = false");
                                                            }
                                                        } else {
                                                            mPurchased = false;
                                                            singleton.logToServer("mPurchased = false");
                                                        }
                                                    }
                                                });

                                    }
                                } else {
                                    mPurchased = false;
                                    singleton.logToServer("purchase list empty");
                                }
                                // In the subscription path this line runs before the nested query
                                // answers. It copies mPurchased as it stands at that moment, and
                                // the nested callback updates only mPurchased.
                                singleton.mPremium = mPurchased;
                            }
                        });
                }
            }
        } catch (Exception e2) {
            Singleton s = Singleton.getInstance();
            s.logToServer("CRASH isAlreadyPurchaseQuery: " + e2.toString());
        }

    }
    /**
     * Requests details for basic_upgrade as an INAPP product; the answer is stored later by the
     * listener.
     */
    public void queryProductDetailsParams() {
        Singleton s = Singleton.getInstance();
        s.logToServer("queryProductDetailsParams");

        // Query in-app product
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId("basic_upgrade")
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                        // An empty list leaves mProductDetails unchanged. The billing result code
                        // is not examined before reading the list.
                        if (productDetailsList.isEmpty()) {
                            return;
                        }
                        mProductDetails = productDetailsList.get(0);
                        Singleton s = Singleton.getInstance();
                        s.logToServer("queryProductDetailsAsync: " + mProductDetails.getDescription());
                    }

                }
        );

    }
    /**
     * Consumes the purchase by its token. After consumption, Play no longer returns it from
     * queryPurchasesAsync, so premium then rests on the enablePremium call in the purchase
     * listener.
     */
    void handlePurchase(Purchase purchase) {
        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                    billingResult.getResponseCode();
                }
            };

            mBillingClient.consumeAsync(consumeParams, listener);
        } catch (Exception e2) {
            Singleton s = Singleton.getInstance();
            s.logToServer("CRASH handlePurchase: " + e2.toString());
        }

    }
}
