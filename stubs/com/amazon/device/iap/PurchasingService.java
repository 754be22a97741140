/*
 * Stand-in for the Amazon In-App Purchasing API, which no registry here serves. There is no
 * store behind it: it keeps the registered listener and answers each request later, on the main
 * thread, with nothing bought. Only a test's own call may hand the listener a receipt.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public final class PurchasingService {

    private static PurchasingListener listener;

    private PurchasingService() { }

    /**
     * The context is ignored here, while the real service uses it to reach the Appstore.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** No one is signed in to a store. */
    public static RequestId getUserData() {
        return answer(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.FAILED));
            }
        });
    }

    /** The store offers none of the SKUs. */
    public static RequestId getProductData(Set<String> skus) {
        return answer(new Runnable() {
            @Override
            public void run() {
                // Real responses also report unavailable SKUs through getUnavailableSkus; this one
                // carries only an empty map.
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
                        new HashMap<String, Product>()));
            }
        });
    }

    /** Nothing was ever bought. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        return answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        new ArrayList<Receipt>(), false));
            }
        });
    }

    /** There is no store to buy from. */
    public static RequestId purchase(String sku) {
        return answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null));
            }
        });
    }

    /** Only a test calls this: the store reports these receipts, as after a purchase made elsewhere. */
    public static RequestId deliverReceipts(final Receipt... receipts) {
        return answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        Arrays.asList(receipts), false));
            }
        });
    }

    private static RequestId answer(final Runnable response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    response.run();
                }
            }
        });
        // The id is fresh and random and tied to nothing. The responses here carry no request id,
        // unlike the real ones, whose getRequestId matches the id that the request returned.
        return new RequestId();
    }
}
