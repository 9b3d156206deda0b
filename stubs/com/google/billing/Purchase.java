// Stand-in for the Play billing helper's Purchase: one bought SKU.
package com.google.billing;

public class Purchase {
    private final String mSku;

    /**
     * The helper's Purchase parses JSON.
     */
    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
