/*
 * Parses one product description from the billing service into its id, price and title, and keeps
 * the raw JSON text for toString.
 */
package com.obladex.prometheus.iab.framwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it.
 */
public class ProductDetail {
    private final String mProductId;
    private final String mPrice;
    private final String mTitle;
    private final String mJson;

    public ProductDetail(String json) throws JSONException {
        // Malformed JSON throws JSONException here, before any field is set; a missing key gives
        // an empty string through optString.
        JSONObject object = new JSONObject(json);
        mJson = json;
        mProductId = object.optString("productId");
        mPrice = object.optString("price");
        mTitle = object.optString("title");
    }

    public String getProductId() {
        return mProductId;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "ProductDetail: " + mJson;
    }
}
