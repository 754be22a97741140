/*
 * Stand-in for the Amazon In-App Purchasing API's product (see PurchasingService). The stand-in
 * service knows no products, so it never makes one.
 */
package com.amazon.device.iap.model;

/**
 * Holds only a price, while the real Product also carries SKU, title and description.
 */
public final class Product {
    private final String price;

    public Product(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
