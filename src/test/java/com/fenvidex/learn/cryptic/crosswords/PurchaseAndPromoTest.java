/*
 * Tests the paid unlock through the Contents and the upgrade dialog, the more-apps promo fetched
 * from an updates server, and promo codes read from remote config. The buy helpers find a
 * chapter's first section row on screen, tap it, and press Buy in the dialog that opens; store
 * answers are delivered through PurchasingService receipts. The promo test serves JSON and a PNG
 * from a local HTTP server and polls until the app has saved both. The paid flag, build name and
 * promo codes are static or global state that outlives an activity, so resetStores restores them
 * after every test.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.SkuDetails;
import com.fenvidex.learn.cryptic.crosswords.data.ChapterSection;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/** Purchase from the upgrade dialog, the more-apps promo and promo codes. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAndPromoTest {

    /**
     * Runs after each test, because these values outlive the activity and would otherwise leak
     * into the next test whatever its order.
     */
    @After
    public void resetStores() throws Exception {
        AppRun.setStatic(LearnCrosswordActivity.class, "paid", false);
        CrosswordConfig.buildName = "play";
        FirebaseRemoteConfig.getInstance().setServerValue("promo_codes", null);
    }

    @Test
    public void playPurchaseFromALockedSectionEndsCancelledAndLocked() throws Exception {
        LearnCrosswordActivity activity = AppRun.start().get();
        // In the default play build, the buy flow ends with nothing recorded, so the app stays
        // unpaid and chapter 1 keeps its lock.
        buyFromFirstSectionOf(activity, 1);
        assertFalse(LearnCrosswordActivity.isPaid());
        assertTrue(lockShown(activity, 1));
    }

    @Test
    public void amazonUnlocksOnlyByAReceiptForTheAppsSku() throws Exception {
        AppRun.start();
        CrosswordConfig.buildName = "amazon";
        // The build name is switched between the first start and a restart, so the new activity
        // comes up as the amazon build.
        LearnCrosswordActivity activity = AppRun.restart().get();
        buyFromFirstSectionOf(activity, 1);
        // Neither the app's own sku with true as the receipt's second argument nor another app's
        // sku unlocks anything.
        PurchasingService.deliverReceipts(new Receipt("cryptic_tutor", true), new Receipt("other_app", false));
        AppRun.settle();
        assertFalse(LearnCrosswordActivity.isPaid());
        assertTrue(lockShown(activity, 1));

        // Only a receipt for the app's sku with false as its second argument sets paid, and the
        // lock on the row already on screen goes away.
        PurchasingService.deliverReceipts(new Receipt("cryptic_tutor", false));
        AppRun.settle();
        assertTrue(LearnCrosswordActivity.isPaid());
        assertFalse(lockShown(activity, 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README's start draws: the image is decoded for real
    public void moreDialogShowsThePromoFromTheUpdatesServer() throws Exception {
        // An 8x8 image painted all red, so the dialog check can read a red centre pixel once the
        // app has decoded it.
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            red.setRGB(i % 8, i / 8, 0xff0000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        final byte[] image = png.toByteArray();
        // The updates file body: title and desc are what the dialog must show, and image names the
        // PNG that is fetched next.
        final byte[] json = ("{\"version\":2,\"refetchDelay\":86400000,\"title\":\"Quick Crosswords\","
                + "\"desc\":\"Daily quick puzzles.\",\"target\":\"market://details?id=quick\",\"image\":\"quick\"}").getBytes();
        // Port 0 lets the system pick a free port, which is read back to build the server URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/updates/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                // Paths ending in _us.json get the JSON and /quick.png gets the image; anything
                // else gets 404 with no body, which is what the length -1 means.
                byte[] body = path.endsWith("_us.json") ? json : path.endsWith("/quick.png") ? image : null;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) {
                        out.write(body);
                    }
                }
            }
        });
        server.start();
        try {
            AppRun.start();
            // Set before the restart so that the new activity's fetch goes to the local server.
            CrosswordConfig.updatesServer = "http://127.0.0.1:" + server.getAddress().getPort() + "/updates/";
            LearnCrosswordActivity activity = AppRun.restart().get();
            // Volley delivers the JSON on the main looper; the image is saved from a background task.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            File saved = new File(activity.getDir("imageDir", 0), "promo_dl.png");
            // Polls up to 500 times at 10 ms each, about five seconds, idling the main looper each
            // round until the title preference and the image file both exist; a timeout ends the
            // loop quietly and the asserts below fail instead.
            for (int i = 0; i < 500 && !(prefs.contains("title") && saved.exists()); i++) {
                Thread.sleep(10);
                AppRun.idle();
            }
            AppRun.settle();
            NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
            // Runs the drawer's more item as a tap on it would.
            drawer.getMenu().performIdentifierAction(R.id.drawer_more, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            assertEquals("Quick Crosswords", ((TextView) dialog.findViewById(R.id.more_apps_title)).getText().toString());
            assertEquals("Daily quick puzzles.", ((TextView) dialog.findViewById(R.id.more_apps_desc)).getText().toString());
            assertTrue("the downloaded image", downloaded(dialog));
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void latestActivePromoCodeJoinsTheSkuQueryAndTheShareText() throws Exception {
        // Expiry dates are formatted from now: yesterday, a week ahead, and today.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        long day = 24L * 60 * 60 * 1000;
        FirebaseRemoteConfig.getInstance().setServerValue("promo_codes", "{"
                + code("promo_old", format.format(new Date(System.currentTimeMillis() - day)), "OLD") + ","
                + code("promo_week", format.format(new Date(System.currentTimeMillis() + 7 * day)), "WEEK") + ","
                + code("promo_today", format.format(new Date()), "TODAY") + "}");
        LearnCrosswordActivity activity = AppRun.start().get();

        List<String> queried = new ArrayList<>();
        for (SkuDetails details : activity.skuDetailsList) {
            queried.add(details.getSku());
        }
        // The app's own sku and both unexpired promo skus are queried; the one that expired
        // yesterday is left out.
        assertTrue(queried.toString(), queried.contains("promo_week") && queried.contains("promo_today")
                && queried.contains("cryptic_tutor") && !queried.contains("promo_old"));

        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.drawer_share, 0);
        // The share action starts a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Of the active codes, the one valid furthest ahead fills the share text, so WEEK is used
        // rather than TODAY, together with its descShort and link.
        assertEquals(String.format(CrosswordConfig.promoShareText, "WEEK", "20% off", "https://promo.example/WEEK"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Builds one JSON member keyed by sku; the code also serves as its title and as the last part
     * of its link, and descShort is the same for every code.
     */
    private static String code(String sku, String validTill, String code) {
        return "\"" + sku + "\":{\"valid_till\":\"" + validTill + "\",\"code\":\"" + code
                + "\",\"descShort\":\"20% off\",\"title\":\"" + code + "\",\"link\":\"https://promo.example/" + code + "\"}";
    }

    private static boolean downloaded(AlertDialog dialog) {
        ImageView view = (ImageView) dialog.findViewById(R.id.more_apps_promo_image);
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // True only when the image view holds a bitmap whose centre pixel is exactly red, which
        // proves the served PNG was decoded.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.RED;
    }

    /** Taps the first section of the chapter on Contents, then Buy in the upgrade dialog. */
    private static void buyFromFirstSectionOf(LearnCrosswordActivity activity, int chapterId) throws Exception {
        // The idle lets the click commit the dialog fragment before it is looked up by tag.
        sectionRow(activity, chapterId).findViewById(R.id.chapterSectionButton).performClick();
        AppRun.idle();
        DialogFragment buy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FOO");
        // On failure the message shows whatever fragment or null was found instead.
        assertTrue("" + buy, buy instanceof BuyDialogFragment);
        buy.getView().findViewById(R.id.buyButton).performClick();
        AppRun.settle();
    }

    private static boolean lockShown(LearnCrosswordActivity activity, int chapterId) {
        return sectionRow(activity, chapterId).findViewById(R.id.chapterLock).getVisibility() == View.VISIBLE;
    }

    /** The row on screen of the chapter's first section, scrolled to as a user would. */
    private static View sectionRow(LearnCrosswordActivity activity, int chapterId) {
        ListView list = (ListView) activity.findViewById(R.id.chapterList);
        int position = 0;
        // Scans from the top for the first item of that chapter.
        while (((ChapterSection) list.getItemAtPosition(position)).chapterId != chapterId) {
            position++;
        }
        list.setSelection(position);
        AppRun.idle();
        // ListView children are only the rows on screen, so the child index is the adapter
        // position minus the first visible position; setSelection and the idle put the row on
        // screen first.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
