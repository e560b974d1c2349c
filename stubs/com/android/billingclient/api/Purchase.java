// Stand-in for Play Billing's Purchase: reads the products ("productIds" or "productId"), the state
// ("purchaseState", returned as it is, so 1 is PURCHASED) and the token ("purchaseToken") from the
// purchase JSON. The billing stand-in never creates one; only a test does.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final JSONObject mParsedJson;

    public Purchase(String originalJson, String signature) throws JSONException {
        mParsedJson = new JSONObject(originalJson);
    }

    public int getPurchaseState() {
        return mParsedJson.optInt("purchaseState");
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<String>();
        JSONArray productIds = mParsedJson.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++) {
                products.add(productIds.optString(i));
            }
        } else if (mParsedJson.has("productId")) {
            products.add(mParsedJson.optString("productId"));
        }
        return products;
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
