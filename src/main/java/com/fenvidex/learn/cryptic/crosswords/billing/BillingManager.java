/*
 * Wraps a Play Billing client for one activity: it connects to the billing service, launches
 * purchase flows, queries SKU details, and caches purchases whose signatures verify against the
 * RSA public key in CrosswordConfig. Calls that need the service go through executeWhenConnected,
 * which runs them at once or opens a connection and runs them after setup reports OK. Purchases
 * reach the cache two ways: the client's onPurchasesUpdated callback after a purchase flow, and
 * queryPurchases2 after connecting. Both paths hand the whole cache to the PurchasesListener. The
 * connected flag and responseCode are written only from the connection callbacks.
 */
package com.fenvidex.learn.cryptic.crosswords.billing;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenvidex.learn.cryptic.crosswords.CrosswordConfig;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener
{

    /**
     * Callbacks to the owner: onPurchasesLoaded receives the entire verified cache, not only new
     * purchases, and onDisconnected is called from the constructor's post-setup step.
     */
    public interface PurchasesListener
    {
        void onPurchasesLoaded(List<Purchase> purchases);

        void onDisconnected();
    }
    private static final String TAG = CrosswordConfig.publicKey;

    private final PurchasesListener listener;
    private final Activity activity;

    // true while the billing service is connected
    private boolean connected;

    // cache
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Holds the last setup result from onBillingSetupFinished, whether it succeeded or not, and
     * stays -1 until the first setup attempt finishes.
     */
    private int responseCode = -1;

    private BillingClient client;
    /**
     * The client is built with this object as its purchases listener, so purchase-flow results
     * come back through onPurchasesUpdated. A connection starts right away; on successful setup
     * the listener's onDisconnected is called and then purchases are queried to fill the cache. If
     * setup fails, neither step runs and the cache stays empty.
     */
    public BillingManager(Activity activity, PurchasesListener listener)
    {
        this.activity = activity;
        this.listener = listener;

        this.client = BillingClient.newBuilder(this.activity).setListener(this).build();

        // pre-build the cache
        startConnection(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected();
                queryPurchases2();
            }

        });

    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases)
    {
        // On OK each purchase is verified and appended, then the listener gets the whole cache, so
        // with two cached and one new it receives three. A user cancel is dropped quietly; other
        // codes are only logged and leave the cache as it was.
        if(resultCode  == BillingResponse.OK)
        {
            for (Purchase purchase : purchases)
            {
                addPurchase(purchase);
            }
            this.listener.onPurchasesLoaded(this.purchases);
        }
        else if(resultCode != BillingResponse.USER_CANCELED)
        {
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    } // onPurchasesUpdated()

    /**
     * Shortcut for a fresh purchase with no old SKUs to replace.
     */
    public void purchase(String sku, final String accountId) {
        launchPurchaseFlow(sku, null, accountId);
    }

    public void launchPurchaseFlow(final String sku, final ArrayList<String> oldSkus, final String accountId)
    {
        // The purchase result does not come back here; it arrives later through
        // onPurchasesUpdated.
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(accountId).setOldSkus(oldSkus).build();
                client.launchBillingFlow(activity, params);
            }
        });
    }

    /**
     * The caller's listener gets the response code and list unchanged; it hears nothing if a
     * needed reconnection fails setup.
     */
    public void querySkuDetails(@SkuType final String type, final List<String> skus, final SkuDetailsResponseListener listener) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skus).setType(type);
                client.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * Returns -1 before any setup has finished; after that it returns the code of the latest setup
     * attempt.
     */
    public int getResponseCode()
    {
        return this.responseCode;
    }

    private void addPurchase(Purchase purchase)
    {
        // A purchase with null, empty or non-matching JSON or signature is dropped here without a
        // log; verifyPurchase logs only when an exception is thrown.
        if(verifyPurchase(purchase.getOriginalJson(), purchase.getSignature()) == false)
        {
           return;
        }
        this.purchases.add(purchase);
    }

    private void handleQueryResult(Purchase.PurchasesResult purchasesResult) {
        // Clearing first lets a full query replace the cache. A bad result leaves the old cache
        // and does not call the listener.
        if (this.client != null && purchasesResult.getResponseCode() == BillingResponse.OK) {
            this.purchases.clear();
            onPurchasesUpdated(BillingResponse.OK, purchasesResult.getPurchasesList());
        } else {
            Log.w("BillingManager", "Billing client was null or result code (" + purchasesResult.getResponseCode() + ") was bad - quitting");
        }
    }

    /**
     * Checks if subscriptions are supported for current client
     *
     * @return true if subscriptions are supported.
     */
    public boolean areSubscriptionsSupported2() {
        // Asks the client directly, without executeWhenConnected; in this class it is called only
        // from inside the connected runnable of queryPurchases2.
        int responseCode = this.client.isFeatureSupported("subscriptions");
        if (responseCode != BillingResponse.OK) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingResponse.OK;
    }

    public void queryPurchases2() {
        executeWhenConnected(new Runnable() {
            @Override
            public void run()
            {
                System.currentTimeMillis();
                // In-app purchases are queried first. When subscriptions are supported and their
                // query succeeds, they are appended to the same list, so one result carries both
                // kinds but keeps the in-app response code.
                Purchase.PurchasesResult purchasesResult = client.queryPurchases(SkuType.INAPP);
                if (areSubscriptionsSupported2()) {
                    Purchase.PurchasesResult subscriptionResult = client.queryPurchases(SkuType.SUBS);
                    if (subscriptionResult.getResponseCode() == BillingResponse.OK) {
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        Log.e("BillingManager", "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() != BillingResponse.OK) {
                    Log.w("BillingManager", "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                }
                // handleQueryResult decides on the in-app response code alone.
                handleQueryResult(purchasesResult);
            }
        });
    }

    public void startConnection(final Runnable onSuccess) {
        this.client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {
                // connected becomes true only on OK; any other code leaves it unchanged and
                // onSuccess is not run.
                if (billingResponseCode == BillingResponse.OK) {
                    connected = true;
                    if(onSuccess != null)
                        onSuccess.run();
                }
                // Written after onSuccess has run, so code inside onSuccess still sees the
                // previous value, which is -1 on the first connection.
                responseCode = billingResponseCode;
            }
            @Override
            public void onBillingServiceDisconnected() {
                // The next executeWhenConnected call then opens a new connection instead of
                // running directly.
                connected = false;
            }
        });
    }

    private void executeWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            // The runnable becomes the new connection's onSuccess, so it runs only if that setup
            // returns OK; otherwise it is never run.
            startConnection(runnable);
        }
    }

    /**
     * Checks a SHA1withRSA signature over the raw bytes of the purchase JSON, using the Base64
     * X.509 key from CrosswordConfig.publicKey; the signature is Base64 as well.
     */
    private boolean verifyPurchase(final String signedData, final String signature) {
        if (signedData == null || signature == null || signedData.isEmpty() || signature.isEmpty()) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(CrosswordConfig.publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.w("BillingManager", "Purchase signature could not be verified", e);
            return false;
        }
    }

}
