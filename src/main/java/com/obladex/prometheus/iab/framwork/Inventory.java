package com.obladex.prometheus.iab.framwork;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the user owns, by product id.
 */
public class Inventory {
    private final Map<String, PurchasedInfo> mPurchases = new HashMap<>();

    void addPurchase(PurchasedInfo purchase) {
        mPurchases.put(purchase.getProductId(), purchase);
    }

    /**
     * Null when the product is not owned.
     */
    public PurchasedInfo getPurchasedInfo(String productId) {
        return mPurchases.get(productId);
    }
}
