// Stand-in for the Play billing helper's Inventory: the owned purchases, by SKU.
package com.google.billing;

import java.util.HashMap;

public class Inventory {
    private final HashMap<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * Public here; the helper's Inventory keeps addPurchase package-private.
     */
    public void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }
}
