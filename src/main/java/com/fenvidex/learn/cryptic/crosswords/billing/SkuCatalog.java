/*
 * Gives the fixed SKU list for a billing SKU type: the two in-app SKUs for the INAPP constant, and
 * an empty list for any other type.
 */
package com.fenvidex.learn.cryptic.crosswords.billing;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.List;

public final class SkuCatalog {


    private static final String[] noSkus = {};

    private static final String[] inAppSkus = {"cryptic_tutor", "invite_discount_20"};

    /**
     * Arrays.asList returns fixed-size views of the static arrays, so callers cannot add or remove
     * SKUs.
     */
    public static final List<String> getSkus(@BillingClient.SkuType String type) {
        return (type == BillingClient.SkuType.INAPP) ?  Arrays.asList(inAppSkus) : Arrays.asList(noSkus);
    }
}
