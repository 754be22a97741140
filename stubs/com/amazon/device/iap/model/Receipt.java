/*
 * Stand-in for the Amazon In-App Purchasing API's receipt (see PurchasingService). The stand-in
 * service never makes one; only a test may.
 */
package com.amazon.device.iap.model;

/**
 * Only a SKU and a cancel flag, while real receipts also have receiptId and productType.
 */
public final class Receipt {
    private final String sku;
    private final boolean canceled;

    public Receipt(String sku, boolean canceled) {
        this.sku = sku;
        this.canceled = canceled;
    }

    public String getSku() {
        return sku;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
