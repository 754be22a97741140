/*
 * Defines the purchasable products; PURCHASE, the only constant, maps to the cryptic_tutor SKU
 * with no fallback.
 */
package com.fenvidex.learn.cryptic.crosswords.product;

public enum ProductType
{
    PURCHASE("cryptic_tutor", null);

    private final String sku;
    private final String fallbackSku;

    /**
     * Ignores both arguments and returns PURCHASE for any input.
     */
    public static ProductType lookup(String sku, String fallbackSku) {

        return PURCHASE;
    }

    public String getSku()
    {
        return sku;
    }

    ProductType(String sku, String fallbackSku)
    {
        this.sku = sku;
        this.fallbackSku = fallbackSku;
    }

}
