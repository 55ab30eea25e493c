/*
 * Holds one purchase as the billing service sent it: the raw JSON and its signature are kept
 * unchanged, and the product id, developer payload and token are read out of that JSON once in the
 * constructor.
 */
package com.obladex.prometheus.iab.framwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the billing service reported, with its signed data.
 */
public class PurchasedInfo {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mProductId;
    private final String mDeveloperPayload;
    private final String mToken;

    public PurchasedInfo(String purchaseData, String signature) throws JSONException {
        // Invalid purchaseData throws JSONException, so no half-filled object is created.
        JSONObject object = new JSONObject(purchaseData);
        mOriginalJson = purchaseData;
        mSignature = signature;
        mProductId = object.optString("productId");
        mDeveloperPayload = object.optString("developerPayload");
        // Reads "token" first and falls back to "purchaseToken"; when neither key exists the token
        // is an empty string.
        mToken = object.optString("token", object.optString("purchaseToken"));
    }

    public String getProductId() {
        return mProductId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchasedInfo: " + mOriginalJson;
    }
}
