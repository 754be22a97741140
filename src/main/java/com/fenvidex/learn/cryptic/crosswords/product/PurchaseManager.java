/*
 * Tracks the Amazon in-app purchase state for one LearnCrosswordActivity. PurchasingListener
 * forwards each store response here. Product data fills the SKU map that the buy dialog reads, and
 * purchase or history responses pass their receipts to a single check. The activity's resume and
 * pause calls toggle active, so an unlock found while the activity is paused is kept in entitled
 * and delivered on the next resume.
 */
package com.fenvidex.learn.cryptic.crosswords.product;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.fenvidex.learn.cryptic.crosswords.LearnCrosswordActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the Amazon products by SKU and unlocks the app when the store shows a receipt, not
 * cancelled, for the app's SKU. The unlock reaches the activity only while it is resumed.
 */
public class PurchaseManager
{
    private static final String TAG = "PurchaseManager";

    private final LearnCrosswordActivity activity;
    /**
     * This map is merged from every successful product response; a failed response leaves the
     * earlier entries unchanged.
     */
    private final Map<String, Product> products = new HashMap<>();
    private boolean active;
    /**
     * Set once a qualifying receipt is seen and never cleared in this class, so every later resume
     * calls setPaid again.
     */
    private boolean entitled;

    public PurchaseManager(LearnCrosswordActivity activity)
    {
        this.activity = activity;
    }

    public Product getProduct(String sku)
    {
        return products.get(sku);
    }

    public void onActivityResumed()
    {
        active = true;
        if (entitled) {
            activity.setPaid(true, true);
        }
    }

    public void onActivityPaused()
    {
        active = false;
    }

    void onUserDataResponse(UserDataResponse response)
    {
        Log.d(TAG, "onUserDataResponse: " + response.getRequestStatus());
    }

    void onProductDataResponse(ProductDataResponse response)
    {
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            products.putAll(response.getProductData());
        }
    }

    void onPurchaseResponse(PurchaseResponse response)
    {
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            handleReceipt(response.getReceipt());
        } else if (response.getRequestStatus() == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
            // The store holds the receipt: ask for the whole history again.
            PurchasingService.getPurchaseUpdates(true);
        }
    }

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
    {
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            for (Receipt receipt : response.getReceipts()) {
                handleReceipt(receipt);
            }
            // The store returns its history in pages. Passing false asks for the page after this
            // one instead of starting over, and this repeats until hasMore is false.
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            }
        }
    }

    private void handleReceipt(Receipt receipt)
    {
        // A null receipt, a cancelled receipt or a receipt for another SKU changes nothing.
        if (receipt != null && !receipt.isCanceled() && ProductType.PURCHASE.getSku().equals(receipt.getSku())) {
            entitled = true;
            if (active) {
                activity.setPaid(true, true);
            }
        }
    }
}
