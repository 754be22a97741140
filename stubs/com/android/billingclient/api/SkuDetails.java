/*
 * Stand-in for the Google Play Billing Library's SKU details (see BillingClient). With no store
 * behind it, a SKU has no price, title or description: they are empty.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    /**
     * Takes a bare SKU, not the real JSON string.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }
}
