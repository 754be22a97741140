/*
 * Adapts the Amazon SDK's listener interface to PurchaseManager: each callback passes its response
 * unchanged to the manager method of the same name. The manager's handlers are package-private, so
 * this class, which sits in the same package, is the route by which the store's answers reach
 * them.
 */
package com.fenvidex.learn.cryptic.crosswords.product;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Receives the Amazon store's answers and hands each one to the PurchaseManager.
 */
public class PurchasingListener implements com.amazon.device.iap.PurchasingListener
{
    private final PurchaseManager manager;

    public PurchasingListener(PurchaseManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response)
    {
        manager.onUserDataResponse(response);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response)
    {
        manager.onProductDataResponse(response);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response)
    {
        manager.onPurchaseResponse(response);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
    {
        manager.onPurchaseUpdatesResponse(response);
    }
}
