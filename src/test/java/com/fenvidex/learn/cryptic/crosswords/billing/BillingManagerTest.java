/*
 * Connects a BillingManager to a bare Robolectric activity and checks what its listener receives:
 * the purchases list after connecting, after a purchase flow, and after purchases whose signatures
 * do not match the app's key. It also checks the date rule of a promo code's validTill. The
 * listener copies each purchases list into loaded and counts onDisconnected calls in readyCalls.
 * Tests read both after idling the main looper.
 */
package com.fenvidex.learn.cryptic.crosswords.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The Play purchase path through the billing stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Holds one copy per onPurchasesLoaded call, in arrival order; copying keeps later changes to
     * the passed list out of the record.
     */
    private final List<List<Purchase>> loaded = new ArrayList<>();
    private int readyCalls;
    private BillingManager manager;

    @Before
    public void connect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new BillingManager(activity, new BillingManager.PurchasesListener() {
            @Override
            public void onPurchasesLoaded(List<Purchase> purchases) {
                loaded.add(new ArrayList<>(purchases));
            }

            @Override
            public void onDisconnected() {
                readyCalls++;
            }
        });
        // Idling the main looper runs the posted connection work and its listener callbacks before
        // each test reads the counters.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsAndEndsUnpaidAfterAPurchaseFlow() {
        assertEquals(BillingResponse.OK, manager.getResponseCode());
        assertEquals(1, readyCalls);
        assertEquals(Collections.singletonList(Collections.<Purchase>emptyList()), loaded);

        manager.purchase("cryptic_tutor", "inapp");
        shadowOf(Looper.getMainLooper()).idle();
        // The flow ends cancelled: nothing new is loaded, so nothing is paid.
        assertEquals(1, loaded.size());
    }

    @Test
    public void dropsAPurchaseNotSignedWithTheAppsKey() throws Exception {
        String json = "{\"productId\":\"cryptic_tutor\",\"purchaseState\":0}";
        // A key pair is generated fresh on each run, so its signature cannot match the app's key.
        PrivateKey otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(otherKey);
        signer.update(json.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        manager.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(json, signature)));
        // The second purchase carries text that is not Base64 at all, so both a wrong key and an
        // unreadable signature are covered.
        manager.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(json, "not a signature")));

        // Each update loads one list after the list from connecting at index 0; both are empty
        // because the unverified purchase was dropped.
        assertEquals(3, loaded.size());
        assertTrue(loaded.get(1).isEmpty());
        assertTrue(loaded.get(2).isEmpty());
    }

    @Test
    public void promoCodeIsActiveUntilTheEndOfItsValidTillDay() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        SkuInfo info = new SkuInfo();
        info.validTill = format.format(new Date());
        assertTrue(info.isActive());
        // Yesterday is taken as now minus 24 hours and is inactive, while today's date stays
        // active until the day ends; an unparsable date such as "soon" counts as inactive.
        info.validTill = format.format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
        assertFalse(info.isActive());
        info.validTill = "soon";
        assertFalse(info.isActive());
    }
}
