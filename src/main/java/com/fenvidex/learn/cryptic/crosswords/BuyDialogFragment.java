/*
 * Builds the purchase dialog for LearnCrosswordActivity. It shows the price the store has
 * reported, hands a Buy tap to the purchase flow of the current build, and then closes. The Amazon
 * build reads the product that PurchaseManager fetched under ProductType.PURCHASE's SKU. The other
 * build reads the SkuDetails for LearnCrosswordActivity.currentSku, and only once the activity's
 * skuDetailsList has been filled.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.SkuDetails;
import com.fenvidex.learn.cryptic.crosswords.product.ProductType;

/**
 * Offers the purchase that unlocks the paid chapters, through the store this build is for.
 */
public class BuyDialogFragment extends DialogFragment {

    /**
     * The message is not shown: the offer text is the dialog's own.
     */
    public static BuyDialogFragment newInstance(String message) {
        return new BuyDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.buy_dialog, container, false);
        // The cast assumes LearnCrosswordActivity is the host; any other host makes it throw
        // ClassCastException.
        final LearnCrosswordActivity activity = (LearnCrosswordActivity) getActivity();

        // The price shows once the store has answered; until then the line stays hidden.
        String price = null;
        if (CrosswordConfig.isAmazonBuild()) {
            Product product = activity.getProduct(ProductType.PURCHASE.getSku());
            if (product != null) {
                price = product.getPrice();
            }
        } else if (activity.skuDetailsList != null) {
            SkuDetails details = activity.getSkuDetails(LearnCrosswordActivity.currentSku);
            if (details != null) {
                price = details.getPrice();
            }
        }
        // The price is read once, when the view is created, so a store answer that arrives while
        // the dialog is open does not update it.
        TextView priceView = v.findViewById(R.id.buyPrice);
        if (price != null) {
            priceView.setText(price);
        } else {
            priceView.setVisibility(View.GONE);
        }

        Button buyButton = v.findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same build check that chose where the price came from also chooses the
                // purchase call: the Amazon build buys by SKU, and the other build starts the
                // activity's own billing flow.
                if (CrosswordConfig.isAmazonBuild()) {
                    activity.purchase(ProductType.PURCHASE.getSku());
                } else {
                    activity.startPurchase();
                }
                // The dialog closes as soon as the purchase starts and does not wait for its
                // outcome.
                dismiss();
            }
        });

        Button cancelButton = v.findViewById(R.id.buyCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
