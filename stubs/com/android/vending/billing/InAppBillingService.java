// A stand-in for the Play Store's billing service, answered in this process. Nothing is ever paid
// here: a purchase flow ends as cancelled by the user and no purchase is owned. Only a test's own
// call to setPaid adds an owned purchase, and as this stand-in holds no Play signing key, that
// purchase carries no valid signature.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    // product id -> purchase data, of the products a test has marked paid
    private static final Map<String, String> sOwned = new HashMap<>();

    /**
     * For tests only: marks the product as bought by the user of the given package.
     */
    public static synchronized void setPaid(String packageName, String productId, String developerPayload) {
        try {
            sOwned.put(productId, new JSONObject().put("orderId", UUID.randomUUID().toString())
                    .put("packageName", packageName).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void reset() {
        sOwned.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /**
     * No product is on sale in this stand-in, so the list of details is empty.
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>(sOwned.keySet());
        ArrayList<String> data = new ArrayList<>(sOwned.values());
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> entry : sOwned.entrySet()) {
            if (entry.getValue().contains("\"" + purchaseToken + "\"")) {
                sOwned.remove(entry.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
