/*
 * Runs the course's main screen. It loads the encrypted JSON assets once per process into static
 * tables of chapters, sections, clue explanations and page nodes. It then shows one level at a
 * time (chapter menu, section or page) by swapping fragments into a single container. The static
 * pageKeys list, sorted numerically, gives the global page order that next/previous navigation,
 * page labels and node positions all depend on. Progress records from ProgressViewModel are
 * observed and copied onto nodes and into per-chapter and per-section maps, and an "overall"
 * record remembers the last page so it can be resumed. Purchases go through Amazon's
 * PurchasingService on Amazon builds and through BillingManager otherwise; both feed the static
 * paid flag, while promo codes come from Firebase Remote Config and settings are mirrored in
 * static fields.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.plattysoft.leonids.ParticleSystem;
import com.fenvidex.learn.cryptic.crosswords.billing.BillingManager;
import com.fenvidex.learn.cryptic.crosswords.billing.SkuCatalog;
import com.fenvidex.learn.cryptic.crosswords.billing.SkuInfo;
import com.fenvidex.learn.cryptic.crosswords.data.CaseInsensitiveWordMap;
import com.fenvidex.learn.cryptic.crosswords.data.Chapter;
import com.fenvidex.learn.cryptic.crosswords.data.ChapterSection;
import com.fenvidex.learn.cryptic.crosswords.data.ChapterSections;
import com.fenvidex.learn.cryptic.crosswords.data.Chapters;
import com.fenvidex.learn.cryptic.crosswords.data.ClueExplanation;
import com.fenvidex.learn.cryptic.crosswords.data.ClueExplanations;
import com.fenvidex.learn.cryptic.crosswords.data.ClueTypeExample;
import com.fenvidex.learn.cryptic.crosswords.data.ClueTypeExamples;
import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;
import com.fenvidex.learn.cryptic.crosswords.data.Indicators;
import com.fenvidex.learn.cryptic.crosswords.data.Ingredient;
import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;
import com.fenvidex.learn.cryptic.crosswords.data.PuzzleClueExplanation;
import com.fenvidex.learn.cryptic.crosswords.data.PuzzleClueExplanations;
import com.fenvidex.learn.cryptic.crosswords.data.SectionDetails;
import com.fenvidex.learn.cryptic.crosswords.data.Sections;
import com.fenvidex.learn.cryptic.crosswords.data.WordEntry;
import com.fenvidex.learn.cryptic.crosswords.data.WordListMap;
import com.fenvidex.learn.cryptic.crosswords.product.ProductType;
import com.fenvidex.learn.cryptic.crosswords.product.PurchaseManager;
import com.fenvidex.learn.cryptic.crosswords.product.PurchasingListener;
import com.fenvidex.learn.cryptic.crosswords.promo.PromoManager;
import com.fenvidex.learn.cryptic.crosswords.puzzle.CrosswordActivity;
import com.fenvidex.learn.cryptic.crosswords.storage.Progress;
import com.fenvidex.learn.cryptic.crosswords.storage.ProgressViewModel;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Content tables are static, so they survive activity recreation within the same process. loadData
 * fills them only while pageKeys is empty, and instance fields track what the current screen
 * shows.
 */
public class LearnCrosswordActivity extends AppCompatActivity {

    /**
     * SKU that querySkuDetails selects first; "cryptic_tutor" is also the fallback when no details
     * match.
     */
    public static String currentSku = "cryptic_tutor";
    private static final String TAG = "LearnCrosswordActivity";
    /**
     * Key passed to the last showContent call; the home and back handlers reuse it to redraw a
     * section after leaving a sub page.
     */
    String currentKey;
    /**
     * Set by showContent; the handlers that call contentType.equals rely on onCreate having shown
     * the chapter menu before any callback arrives.
     */
    ContentType contentType;
    /**
     * Node of the last page shown. It is not cleared when a menu is shown, so navigation, feedback
     * and analytics keep referring to that page.
     */
    ProgressNode currentNode;
    RelativeLayout bottomToolbar;
    public Toolbar toolbar;
    NavigationView navigationView;
    TextView pageNumberView;
    /**
     * Every progress record by id, refreshed by the all-progress observer.
     */
    public Map<String, Progress> progressByKey = new HashMap<>();
    /**
     * Per-chapter progress keyed by chapter index, 0 to 5 as registered in observeProgress.
     */
    public Map<Integer, Progress> chapterProgress = new HashMap<>();
    /**
     * Per-section progress keyed as chapterId + "_" + sectionId, for example "2_3".
     */
    public Map<String, Progress> sectionProgress = new HashMap<>();
    static Map<String, ClueTypeExample> clueTypeExamples = new HashMap<>();
    static Map<String, ClueExplanation> clueExplanationsByTitle = new HashMap<>();
    public static List<ClueExplanation> clueExplanations = new ArrayList<>();
    static List<SectionDetails> sectionDetailsList = new ArrayList<>();
    static Map<Integer, SectionDetails> sectionDetailsById = new HashMap<>();
    static List<Chapter> chapters = new ArrayList<>();
    static Map<Integer, Chapter> chaptersById = new HashMap<>();
    static List<ChapterSection> chapterSections = new ArrayList<>();
    static Map<Integer, List<ChapterSection>> sectionsByChapter = new HashMap<>();
    /**
     * Page nodes of each section, keyed as chapterId + "_" + section number; each loader inserts a
     * node at its id as the list index.
     */
    static Map<String, List<ProgressNode>> nodesBySection = new HashMap<>();
    /**
     * Every page node keyed by formatDate(); onCreate decides from its emptiness whether loadData
     * must run.
     */
    static final Map<String, ProgressNode> progressNodes = new HashMap<>();
    /**
     * All page keys in numeric chapter, section, page order; after loadContent a node's position
     * is its index here.
     */
    static List<String> pageKeys = new ArrayList<>();
    /**
     * Labels parallel to pageKeys and read by position, such as "Ch1: p3 of 12".
     */
    static List<String> pageLabels = new ArrayList<>();
    public static CaseInsensitiveWordMap synonyms = null;
    static WordListMap abbreviations;
    static List<WordEntry> abbreviationList;
    /**
     * Page count per chapter, keyed by the chapter counter built in loadContent.
     */
    static Map<Integer, Integer> pagesPerChapter = new HashMap<>();
    static int stackLevel;
    String manufacturer = Build.MANUFACTURER;
    public static Indicators indicators;
    MenuItem resumeMenuItem;
    /**
     * When true, both toolbars take LearnApplication.getToolbarHeight() as their height.
     */
    private boolean adjustToolbarHeight = false;
    private static BillingManager billingManager;
    /**
     * Remembers the resume item's visibility for onCreateOptionsMenu; it only changes while the
     * menu item exists.
     */
    boolean showResume = true;
    /**
     * True while a fragment from showSubPage is on screen. The home and back handlers then redraw
     * the current level instead of moving up.
     */
    boolean subPageShown = false;
    /**
     * Puzzle settings loaded by loadPreferences and written back by savePreferences; other screens
     * read them as static fields.
     */
    public static boolean jumpToNextClue = false;
    public static boolean jumpFilledCells = false;
    public static boolean stationaryDelete = false;
    public static boolean stationarySpace = false;
    public static boolean hints = false;
    public static boolean showStatusBar = false;
    public static boolean hidePortraitActionBar = false;
    public static boolean hideLandscapeActionBar = false;
    public static boolean welcomePopupShown = false;
    public static String keyboard = "custom";
    public static boolean hideKeyboard = false;
    public static boolean forceSoftKeyboard = false;
    public static boolean dimFilledClues = false;
    /**
     * Promo SKU data from remote config, keyed by SKU; may be null when the config string gives no
     * map.
     */
    Map<String, SkuInfo> promoCodes;
    /**
     * Details the purchase flow buys; set by querySkuDetails or getSkuDetails.
     */
    public SkuDetails selectedSkuDetails = null;
    public List<SkuDetails> skuDetailsList = null;
    private PurchaseManager purchaseManager = null;
    private FirebaseRemoteConfig remoteConfig = null;
    /**
     * Puzzle clue explanations keyed first by asset file name, then by clue id.
     */
    public static Map<String, Map<String, PuzzleClueExplanation>> puzzleClueExplanations = new HashMap<>();

    private ProgressViewModel progressViewModel;
    private BaseFragment currentFragment;
    private DrawerLayout drawerLayout;
    private FirebaseAnalytics firebaseAnalytics;
    private CallbackManager callbackManager;
    private Progress overallProgress;

    /**
     * Filled by initCipher and read by decrypt; loadData sets them before reading any asset.
     */
    private static String cipherKey = "";
    private static String cipherAlgorithm = "";
    /**
     * Process-wide purchase flag; set by the billing callback and setPaid, and read through
     * isPaid.
     */
    private static boolean paid = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read first so the static settings are ready before any fragment uses
        // them.
        loadPreferences();
        setContentView(R.layout.activity_learn_crossword);
        // Must be known before setupToolbar and setupBottomToolbar, which resize the toolbars from
        // it.
        this.adjustToolbarHeight = LearnApplication.hasCustomToolbarHeight(this);
        setupToolbar();
        // Finishes the activity whenever a change leaves the fragment back stack empty. It reads
        // the static fragmentManager, which is assigned just below, before any callback can run.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    finish();
                }
                for (int entry = 0; entry < getSupportFragmentManager().getBackStackEntryCount(); entry++) {
                }
            }
        });
        fragmentManager = getSupportFragmentManager();
        stackLevel = 0;
        // Locks the orientation to whichever one the activity started in.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The bottom toolbar and page number view must exist before showContent, which changes
        // their visibility and text.
        setupBottomToolbar();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        callbackManager = CallbackManager.Factory.create();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode lets fetches skip the usual throttling. The XML defaults give getString a
        // value before any fetch completes.
        FirebaseRemoteConfigSettings setting = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build();
        remoteConfig.setConfigSettings(setting);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Runs after remote config is set up; getPromoCodes explains which values it sees.
        promoCodes = getPromoCodes();
        // The content tables are static and outlive this activity, so they are loaded once per
        // process.
        if (progressNodes.isEmpty()) {
            loadData(getApplication());
        }
        // observeProgress walks sectionsByChapter, so it has to come after loadData.
        observeProgress();
        // Starts on the chapter menu, which also sets contentType before the progress callbacks
        // arrive.
        showContent(ContentType.CHAPTER, "", false);
        // Amazon builds register a PurchasingService listener. Other builds create BillingManager,
        // whose callback loads SKU details and the paid flag.
        if(CrosswordConfig.isAmazonBuild()) {
            initPurchaseManager();
        } else {
            billingManager = new BillingManager(this, new BillingCallback());
        }
    }

    /**
     * fetch() starts an asynchronous request, and activateFetched() activates values from an
     * earlier completed fetch. This call therefore reads the last activated config or the XML
     * defaults, not the result of this fetch. The "promo_codes" string is parsed as JSON into a
     * map from SKU to SkuInfo; the result may be null, which callers check.
     */
    public Map<String, SkuInfo> getPromoCodes() {
        remoteConfig.fetch();
        remoteConfig.activateFetched();
        String data = remoteConfig.getString("promo_codes");
        Type collectionType = new TypeToken<Map<String, SkuInfo>>() {
        }.getType();
        Log.i(TAG, "XXX getPromoCodes " + data);
        Gson gson = new Gson();
        Map<String, SkuInfo> dataMap = gson.fromJson(data, collectionType);
        Log.i(TAG, "XXX getPromoCodes " + dataMap);
        return dataMap;
    }

    /**
     * Builds the SKU list for the billing query: active promo SKUs first, then every "inapp" SKU
     * from SkuCatalog. A SKU found in both sources is listed twice, since duplicates are not
     * removed.
     */
    public List<String> getSkusForPurchase() {
        List<String> skusForPurchase = new ArrayList<String>();
        if(promoCodes != null) {
            for (String k : promoCodes.keySet()) {
                SkuInfo s = promoCodes.get(k);
                if (s.isActive()) {
                    skusForPurchase.add(k);
                }
            }
        }
        List<String> inAppSkuList = SkuCatalog.getSkus("inapp");
        skusForPurchase.addAll(inAppSkuList);
        return skusForPurchase;
    }

    /**
     * Copies only the active entries into a new map. Before that it writes each map key into its
     * SkuInfo, inactive ones included, so every entry carries its own SKU key. Returns an empty
     * map when promoCodes is null.
     */
    public Map<String, SkuInfo> getActivePromoCodes() {
        Map<String, SkuInfo> activeSkuInfoMap = new HashMap<String, SkuInfo>();
        if(promoCodes != null) {
            List<String> activeSkus = new ArrayList<String>();
            for(String k : promoCodes.keySet()) {
                SkuInfo s = promoCodes.get(k);
                s.setKey(k);
                if(s.isActive()) {
                    activeSkuInfoMap.put(k, s);
                }
            }
        }
        return activeSkuInfoMap;
    }

    /**
     * Keeps the active promo with the latest valid-till date. A candidate replaces the current
     * pick only when both have dates and the pick's date is strictly earlier; with A earlier than
     * B, B wins in either visiting order. If either date is null, the entry visited first stays,
     * and HashMap order decides which that is. Returns null when no promo is active.
     */
    public SkuInfo getLatestPromoCode() {
        Map<String, SkuInfo> activeIapSkus = getActivePromoCodes();
        SkuInfo latestSku = null;
        for(SkuInfo s : activeIapSkus.values()) {
            if(s.isActive()) {
                if (latestSku == null) {
                    latestSku = s;
                } else if (latestSku.getValidTillDate() != null && s.getValidTillDate() != null && latestSku.getValidTillDate().before(s.getValidTillDate())) {
                    latestSku = s;
                }
            }
        }
        return latestSku;
    }

    /**
     * Looks for details whose SKU equals the argument in lower case, then falls back to
     * "cryptic_tutor". The fallback runs only while selectedSkuDetails is null, so once any
     * details were selected, an unmatched SKU returns that earlier selection. skuDetailsList must
     * already be filled by querySkuDetails, because both loops use it directly.
     */
    public SkuDetails getSkuDetails(String sku) {
        for(SkuDetails used : skuDetailsList) {
            if(used.getSku().equals(sku.toLowerCase())){
                selectedSkuDetails = used;
                break;
            }
        }
        if(selectedSkuDetails == null) {
            for (SkuDetails used : skuDetailsList) {
                if (used.getSku().equals("cryptic_tutor")) {
                    selectedSkuDetails = used;
                    break;
                }
            }
        }
        return selectedSkuDetails;
    }

    /**
     * Amazon only: the listener wraps purchaseManager so PurchasingService responses reach it; it
     * is registered on the application context.
     */
    private void initPurchaseManager() {
        purchaseManager = new PurchaseManager(this);
        PurchasingListener purchaseListener = new PurchasingListener(purchaseManager);
        PurchasingService.registerListener(this.getApplicationContext(), purchaseListener);
    }

    /**
     * Only raises the flag, and only when both arguments are true; a false argument never clears
     * paid. The chapter menu is then refreshed so it redraws with the new state.
     */
    public void setPaid(boolean paid, boolean freePromo) {
        if(paid && freePromo) {
            LearnCrosswordActivity.paid = true;
            refreshChapterMenu();
        }
    }

    /**
     * Returns null outside Amazon builds, where purchaseManager is never created.
     */
    public Product getProduct(String sku) {
        if(purchaseManager != null) {
            return purchaseManager.getProduct(sku);
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests product data for every ProductType SKU. The answer arrives asynchronously at
        // the listener registered by initPurchaseManager, which ran earlier in onCreate.
        if(CrosswordConfig.isAmazonBuild()) {
            Set<String> kindleSkus = new HashSet<String>();
            for (final ProductType sku : ProductType.values()) {
                kindleSkus.add(sku.getSku());
            }
            // Call the PurchasingService and get the product data for the skus.
            PurchasingService.getProductData(kindleSkus);
        }
    }

    /**
     * Amazon only, since it calls purchaseManager directly. getPurchaseUpdates(true) asks for the
     * full purchase history, not only changes since the last request.
     */
    protected void updateAmazonPurchases() {
        purchaseManager.onActivityResumed();
        PurchasingService.getUserData();
        PurchasingService.getPurchaseUpdates(true);
    }

    protected void pausePurchaseManager() {
        purchaseManager.onActivityPaused();
    }

    /**
     * Starts an Amazon purchase; the result comes back through the registered PurchasingListener.
     */
    public void purchase(String sku) {
        PurchasingService.purchase(sku);
    }

    /**
     * Registers three groups of observers tied to this activity's lifecycle: all progress, six
     * per-chapter records and one record per section. They only update maps and nodes; screens
     * redraw through the fragment found under the "MENUS" tag.
     */
    private void observeProgress() {
        progressViewModel = ViewModelProviders.of(this).get(ProgressViewModel.class);

        // Create the observer which updates the UI.
        final Observer<List<Progress>> allProgressObserver = new Observer<List<Progress>>() {

            @Override
            public void onChanged(List<Progress> allProgress) {
                // The "overall" record holds the last page key in its user data, written by
                // showContent. Any other id that matches a page key attaches that record to the
                // node as its score.
                for (Progress progress : allProgress) {
                    progressByKey.put(progress.getId(), progress);
                    if (progress.getId().equalsIgnoreCase("overall")) {
                        overallProgress = progress;
                        // The resume item only matters on the chapter menu, so it is recomputed
                        // only there.
                        if(contentType == ContentType.CHAPTER) {
                            boolean canResume = false;
                            if(overallProgress != null) {
                                if(!overallProgress.getUserData().equals("")) {
                                    canResume = true;
                                }
                            }
                            setResumeVisible(canResume);
                        }
                    } else {
                        ProgressNode progressNode = progressNodes.get(progress.getId());
                        if (progressNode != null) {
                            progressNode.score = progress;
                        }
                    }
                }

                // Only menu screens redraw here. A page fragment is tagged with its own key and
                // replaces the menu, so no "MENUS" fragment is found while a page is shown.
                if (contentType.equals(ContentType.CHAPTER)) {
                    BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag("MENUS");
                    if ((f != null) && (f instanceof ChapterFragment)) {
                        ((ChapterFragment) f).onAllProgressChanged();
                    } else if ((f != null) && (f instanceof SectionFragment)) {
                        ((SectionFragment) f).refreshAdapter();
                    }
                } else if (contentType.equals(ContentType.SECTION)) {
                    BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag("MENUS");
                    if ((f != null) && (f instanceof SectionFragment)) {
                        ((SectionFragment) f).refreshAdapter();
                    }
                }

            }
        };

        progressViewModel.getAllProgress().observe(this, allProgressObserver);
        // Chapter indexes 0 to 5 are fixed here; when getProgressByChapter returns null, that
        // chapter is not observed.
        for (int chapter = 0; chapter < 6; chapter ++) {
            LiveData<Progress> progressLiveData = progressViewModel.getProgressByChapter(chapter);
            if(progressLiveData != null) {
                final int chapterId = chapter;
                progressLiveData.observe(this, new Observer<Progress>() {

                    @Override
                    public void onChanged(Progress progress) {
                        chapterProgress.put(chapterId, progress);
                    }
                });
            }
        }

        // Requires sectionsByChapter to hold a list for every chapter from 0 to 5, because each
        // list is iterated without a null check.
        for (int chapter = 0; chapter < 6; chapter ++) {
            List<ChapterSection> sections = sectionsByChapter.get(chapter);
            for(ChapterSection section :sections) {
                final int chapterId = section.chapterId, sectionId = section.id;
                LiveData<Progress> progressLiveData = progressViewModel.getProgressBySection(chapterId, sectionId);
                if(progressLiveData != null) {
                    progressLiveData.observe(this, new Observer<Progress>() {

                        @Override
                        public void onChanged(Progress progress) {
                            // Each section change refreshes the chapter menu so its per-section
                            // progress is redrawn.
                            sectionProgress.put(chapterId + "_" + sectionId, progress);
                            refreshChapterMenu();
                        }
                    });
                }
            }
        }
    }

    /**
     * Asks BillingManager for "inapp" details of getSkusForPurchase(). On a non-null reply the
     * whole list is kept for getSkuDetails and the entry for currentSku is selected; the loop has
     * no break, so the last match wins. If nothing matched and nothing was selected earlier,
     * "cryptic_tutor" is used. A null reply leaves both fields unchanged.
     */
    private void querySkuDetails() {
        billingManager.querySkuDetails("inapp", getSkusForPurchase(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {
                Log.d(TAG, "XXX Response code is: " + responseCode);
                if(skuDetails != null) {
                    skuDetailsList = skuDetails;
                    for (SkuDetails used : skuDetails) {
                        Log.d(TAG, "XXX currentSku: " + currentSku);
                        if (currentSku != null && used.getSku().equals(currentSku)) {
                            selectedSkuDetails = used;
                            Log.d(TAG, "XXX Response code is: " + used.getPrice() + " " + used.getTitle() + " " + used.getDescription() + " " + used.getSku());
                        }
                    }
                    if (selectedSkuDetails == null) {
                        for (SkuDetails used : skuDetails) {
                            if (used.getSku().equals("cryptic_tutor")) {
                                selectedSkuDetails = used;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless the chapter menu is the current level and its fragment is present.
     */
    private void refreshChapterMenu() {
        if(contentType.equals(ContentType.CHAPTER)) {
            BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag("MENUS");
            if ((f != null) && (f instanceof ChapterFragment)) {
                ((ChapterFragment) f).onAllProgressChanged();
            }
        }
    }

    /**
     * Receives BillingManager events for non-Amazon builds.
     */
    private class BillingCallback implements BillingManager.PurchasesListener {
        @Override
        public void onDisconnected() {
            // SKU details are requested from this callback, the only caller of querySkuDetails.
            querySkuDetails();
        }

        /**
         * Marks the app as paid when any purchase is loaded.
         *
         * @param purchases the loaded purchases
         */
        @Override
        public void onPurchasesLoaded(final List<Purchase> purchases) {
            // Assigns rather than only sets, so an empty list turns paid off again; the menu is
            // refreshed only when the result is paid.
            paid = !purchases.isEmpty();
            if(paid) {
                refreshChapterMenu();
            }
        }

    }

    /**
     * Needs billing set up with a non-negative response code and selectedSkuDetails already filled
     * by querySkuDetails. Otherwise a toast asks the user to retry when online.
     */
    public void startPurchase() {
        if(billingManager != null && billingManager.getResponseCode() > -1) {
            // BILLING_RESPONSE_RESULT_OK = 0. so greater than works
            billingManager.purchase(selectedSkuDetails.getSku(), "inapp");
        } else {
            Toast.makeText(getApplicationContext(), "Problem setting up the purchasing, please try again when you have a connection to the internet.", Toast.LENGTH_LONG).show();
        }
    }

    public void showToast(String thisMsg) {
        Toast.makeText(this, thisMsg, Toast.LENGTH_LONG).show();
    }

    public static boolean isPaid() {
        return paid;
    }

    /**
     * Builds every static content table once per process. The pageKeys check makes repeat calls
     * return at once, and the clears make a partial earlier load start over. initCipher has to run
     * before loadContent, because every asset read is decrypted with the key it sets.
     */
    public static void loadData(Context context) {
        if (!pageKeys.isEmpty()) {
            return;
        }
        clueTypeExamples.clear();
        clueExplanationsByTitle.clear();
        clueExplanations.clear();
        sectionDetailsList.clear();
        sectionDetailsById.clear();
        chapters.clear();
        chaptersById.clear();
        chapterSections.clear();
        sectionsByChapter.clear();
        nodesBySection.clear();
        progressNodes.clear();
        pageKeys.clear();
        pageLabels.clear();
        pagesPerChapter.clear();
        initCipher(context);
        loadContent(context);
        // Links nodes into a tree. A node with a null count is a root; otherwise formatDate(count)
        // gives its parent's key and the node joins that parent's children. A node whose parent
        // key is missing is left unattached.
        List<ProgressNode> roots = new ArrayList<ProgressNode>();
        for (ProgressNode node : progressNodes.values()) {
            if (node.count == null) {
                roots.add(node);
            } else {
                String parentKey = node.formatDate(node.count);
                ProgressNode parent = progressNodes.get(parentKey);
                if (parent != null) {
                    parent.children.add(node);
                }
            }
        }
        // Back-links are set only for the children of roots; deeper descendants are not given a
        // parent here.
        for (ProgressNode root : roots) {
            for (ProgressNode child : root.children) {
                child.parent = root;
            }
        }
    }

    /**
     * The resume item shows only when showResume is still true and the overall record has a
     * non-empty last-page key. Progress may arrive before the menu exists, when setResumeVisible
     * cannot record anything, so the state is recomputed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_top, menu);
        resumeMenuItem = menu.findItem(R.id.action_resume);

        if(showResume) {
            if(overallProgress == null || overallProgress.getUserData().equals("")) {
                resumeMenuItem.setVisible(false);
            } else {
                resumeMenuItem.setVisible(showResume);
            }
        } else {
            resumeMenuItem.setVisible(false);
        }
        return true;
    }

    /**
     * Makes the top toolbar the action bar, with a menu icon as its home button;
     * onOptionsItemSelected opens the drawer from that button.
     */
    private void setupToolbar() {
        // Set a Toolbar to replace the ActionBar.
        toolbar = findViewById(R.id.toolbar_top);
        if (this.adjustToolbarHeight) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            params.height = LearnApplication.getToolbarHeight();
            toolbar.setLayoutParams(params);
        }
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer stays locked closed so swipes cannot open it. It is unlocked only while open,
        // so a swipe can close it, and relocked once it closes.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // When the "more_new" preference is set, the drawer's more item is retitled each
                // time the drawer starts settling.
                if (newState == DrawerLayout.STATE_SETTLING && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("more_new", false)) {
                    String actionBarName = LearnCrosswordActivity.this.getResources().getString(R.string.actionbar_new);
                    if (navigationView != null) {
                        navigationView.getMenu().findItem(R.id.drawer_more).setTitle(actionBarName);
                    }
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });

        navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // On a sub page the home button acts as back: it restores the menu icon and
                // redraws the current level with pop true. On any other screen it toggles the
                // drawer.
                if (subPageShown) {
                    subPageShown = false;
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
                    }

                    if (contentType == ContentType.SECTION) {
                        showContent(ContentType.SECTION, currentKey, true);
                    } else if (contentType == ContentType.CHAPTER) {
                        showContent(ContentType.CHAPTER, "", true);
                    } else if (contentType == ContentType.PAGE) {
                        String key = currentNode.formatDate();
                        showContent(ContentType.PAGE, key, true);
                    }
                } else {
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawer(Gravity.START, true);
                    } else {
                        drawerLayout.openDrawer(Gravity.START);
                    }

                }
                return true;
            case R.id.action_resume:
                resumeProgress();
                return true;
            case R.id.action_clear_all_progress:
                clearAllProgress();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Jumps to the page whose key the overall record saved. If that page's chapter is unavailable,
     * the upgrade dialog is shown instead. Nothing happens when there is no overall record or the
     * key no longer matches a node.
     */
    public void resumeProgress() {
        if(overallProgress != null) {
            String userData = overallProgress.getUserData();
            if(progressNodes != null) {
                ProgressNode node = progressNodes.get(userData);
                if(node != null) {
                    // The saved page may lie in a chapter that is not available now
                    if (!ChapterAdapter.isChapterAvailable("" + node.year)) {
                        showUpgrade(ContentType.SECTION, node.formatDate());
                        return;
                    }
                    showContent(ContentType.PAGE, node.formatDate(), false);
                }
            }
        }
    }

    /**
     * Every drawer choice closes the drawer first, and unknown items are still reported as
     * handled. PromoManager.checkForUpdates runs once, when the drawer is set up.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        final LearnCrosswordActivity activity = this;
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawer(GravityCompat.START, true);
                switch (item.getItemId()) {
                    case R.id.drawer_home:
                        goHome();
                        return true;
                    case R.id.drawer_share:
                        shareApp();
                        return true;
                    case R.id.drawer_rate:
                        rateApp();
                        return true;
                    case R.id.drawer_newsletter:
                        openNewsletter();
                        return true;
                    case R.id.drawer_feedback:
                        sendFeedback("(dr)");
                        return true;
                    case R.id.drawer_help:
                        showHelp();
                        return true;
                    case R.id.drawer_more:
                        PromoManager.showMoreDialog(activity, item);
                        return true;
                    default:
                        return true;
                }
            }
        });
        new PromoManager().checkForUpdates(this);
    }

    /**
     * Opens an email chooser whose subject names the device, app version, build and current page.
     * The page tag uses 1-based numbers: year 0 and position 4 give "(ch1/5)". position is the
     * global index set in loadContent, not the page within the chapter. The version stays "X.X" if
     * package info cannot be read.
     */
    public void sendFeedback(String source) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});

        String device = android.os.Build.DEVICE;
        String model = "";
        String product = "";
        String version = "X.X";
        model = Build.MODEL;
        product = Build.MANUFACTURER;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder currentPage = new StringBuilder();

        if(currentNode != null) {
            currentPage.append("(ch").append(currentNode.year + 1).append("/").append(currentNode.position + 1).append(")");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, getApplication().getString(R.string.feedback_subject) + model + " " + device + " " + product + ") " + version + " " + CrosswordConfig.buildName + " " + currentPage + " " + source);
        intent.putExtra(Intent.EXTRA_TEXT, getApplication().getString(R.string.feedback_text));

        intent.setType("message/rfc822");
        startActivity(intent);
    }

    /**
     * The "newsLetterShown" flag is saved before the browser is started.
     */
    private void openNewsletter() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.newsletter_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("newsLetterShown", true);
        editor.apply();
        startActivity(intent);
    }

    /**
     * Opens the store page for this build, then records "ratingVisited", which stops the rating
     * prompts in onResume and maybeShowRatingDialog.
     */
    public void rateApp() {
        Intent intent;
        if(CrosswordConfig.isAmazonBuild()) {
            intent = new Intent(Intent.ACTION_VIEW, CrosswordConfig.amazonStoreUri);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, CrosswordConfig.playStoreUri);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivity(intent);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("ratingVisited", true);
        editor.apply();
    }
    /**
     * Amazon builds always share the fixed Amazon text. Other builds share the latest active
     * promo, filling promoShareText with its code, short description and link in that order, or
     * the plain share text when no promo is active.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String addText = "";
        if(CrosswordConfig.isAmazonBuild()) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Learn Cryptic Crosswords - the app");
            sendIntent.putExtra(Intent.EXTRA_TEXT, CrosswordConfig.amazonShareText);
        } else {
            SkuInfo s = getLatestPromoCode();
            if (s != null) {
                addText = String.format(CrosswordConfig.promoShareText, s.code, s.descShort, s.link);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Learn Cryptic Crosswords - " + s.title);
                sendIntent.putExtra(Intent.EXTRA_TEXT, addText);
            } else {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Learn Cryptic Crosswords - the app");
                sendIntent.putExtra(Intent.EXTRA_TEXT, CrosswordConfig.shareText);
            }
        }
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Tell your friends about this app:"));
    }

    /**
     * After confirmation, deletes all stored progress and also wipes the guesses held in the
     * static clue explanations, which would otherwise stay in memory for the rest of the process.
     * overallProgress is dropped, so showContent stops saving a last page until a new record
     * arrives.
     */
    public void clearAllProgress() {
        final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getResources().getString(R.string.clear_all_progress_message), getResources().getString(R.string.ok), getResources().getString(R.string.cancel), null, null);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                progressViewModel.clearAll();
                for (ClueExplanation explanation : clueExplanations) {
                    explanation.explanation.connectorGuess = null;
                    explanation.explanation.definitionGuess = null;
                    explanation.explanation.indicatorGuess = null;
                    for (Ingredient ingredient : explanation.explanation.ingredients) {
                        ingredient.setInputGuess(null);
                        ingredient.setResultGuess(null);
                        ingredient.setTypeGuess(null);
                    }

                }
                overallProgress = null;
                Toast.makeText(getApplicationContext(), R.string.progress_cleared, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show(getFragmentManager(), "Confirm clear all");
    }

    /**
     * Replaces the container and adds the change to the back stack. subPageShown and the
     * back-arrow icon make home and back return to the current level.
     */
    public void showSubPage(Fragment f, int title) {
        subPageShown = true;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, f).addToBackStack("").commit();
    }

    /**
     * Handles back without calling super: it closes an open drawer, leaves a sub page, or moves up
     * one level (page to section to chapter), and finishes on the chapter menu. The bottom toolbar
     * is made visible first; showContent hides it again for menu levels.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            bottomToolbar.setVisibility(View.VISIBLE);
            if (subPageShown == true) {
                FragmentManager m = getSupportFragmentManager();
                FragmentTransaction t = m.beginTransaction();

                t.setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right, R.animator.slide_out_right, R.animator.slide_in_left);
                t.commit();

                subPageShown = false;

                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
                }

                if (contentType == ContentType.SECTION) {
                    showContent(ContentType.SECTION, currentKey, true);
                } else if (contentType == ContentType.CHAPTER) {
                    showContent(ContentType.CHAPTER, "", true);
                } else if (contentType == ContentType.PAGE) {
                    String key = currentNode.formatDate();
                    showContent(ContentType.PAGE, key, true);
                }
            } else if (contentType == ContentType.PAGE) {
                // The section key uses "_" like the nodesBySection keys: year 1 and month 3 give
                // "1_3".
                String key = currentNode.year + "_" + currentNode.month;
                showContent(ContentType.SECTION, key, false);
            } else if (contentType == ContentType.SECTION) {
                showContent(ContentType.CHAPTER, "", false);
            } else if (contentType == ContentType.CHAPTER) {
                finish();
            }
        }
    }

    /**
     * Each direction has an icon button and a text button that run the same page change.
     */
    protected void setupBottomToolbar() {
        bottomToolbar = findViewById(R.id.toolbar_bottom2);
        if (this.adjustToolbarHeight) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomToolbar.getLayoutParams();

            params.height = LearnApplication.getToolbarHeight();
            bottomToolbar.setLayoutParams(params);
        }
        ImageButton prevImageButton = bottomToolbar.findViewById(R.id.img_prev);
        prevImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousPage();
            }
        });
        Button prevButton = bottomToolbar.findViewById(R.id.text_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousPage();
            }
        });
        ImageButton nextImageButton = bottomToolbar.findViewById(R.id.img_next);
        nextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPage();
            }
        });
        Button nextButton = bottomToolbar.findViewById(R.id.text_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPage();
            }
        });
        pageNumberView = bottomToolbar.findViewById(R.id.page_number);
    }

    /**
     * Moves to the next entry of pageKeys. Entering an unavailable chapter opens the upgrade
     * dialog and returns before the label is updated. Crossing into a new chapter shows a toast:
     * leaving year 0 for year 1 shows "Chapter 2". On the last page nothing changes except that
     * the label is rewritten.
     */
    private void nextPage() {
        ProgressNode node = getNextNode(currentNode);

        if (node != null) {
            // Chapters that are not available show the upgrade dialog instead
            if (!ChapterAdapter.isChapterAvailable("" + node.year)) {
                showUpgrade(ContentType.SECTION, node.formatDate());
                return;
            } else {
                if (node.year > currentNode.year) {
                    showChapterToast("Chapter " + (node.year + 1));
                }
                showContent(ContentType.PAGE, node.formatDate(), false);
            }
        }
        pageNumberView.setText(getPageLabel(currentNode));
    }

    /**
     * Mirror of nextPage going backward; the toast names the earlier chapter when the move crosses
     * a chapter boundary.
     */
    private void previousPage() {
        ProgressNode node = getPreviousNode(currentNode);
        if (node != null) {
            if (!ChapterAdapter.isChapterAvailable("" + node.year)) {
                showUpgrade(ContentType.SECTION, node.formatDate());
                return;
            } else {
                if (node.year < currentNode.year) {
                    showChapterToast("Chapter " + (node.year + 1));
                }
                showContent(ContentType.PAGE, node.formatDate(), false);
            }
        }
        pageNumberView.setText(getPageLabel(currentNode));
    }

    /**
     * Settings held in static fields are saved on every pause, so changes made on other screens
     * persist.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePreferences();

        if(CrosswordConfig.isAmazonBuild()) {
            pausePurchaseManager();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status bar flags are reapplied on every resume, since the setting may have changed on
        // another screen.
        applyStatusBarSetting();

        // The welcome dialog shows once; savePreferences stores the flag and loadPreferences
        // restores it.
        if (!welcomePopupShown) {
            String title = getString(R.string.first_ever_welcome_title);
            String message = getString(R.string.first_ever_welcome_message);
            showWelcomeDialog(title, message, false);
            welcomePopupShown = true;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showRatingPopup = prefs.getBoolean("showRatingPopup", false);
        boolean ratingVisited = prefs.getBoolean("ratingVisited", false);

        // showRatingPopup is armed by showContent on one particular page and used up here. It is
        // cleared before the dialog, so each arming gives at most one prompt.
        if(!ratingVisited && showRatingPopup ) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("showRatingPopup", false);
            editor.apply();
            maybeShowRatingDialog();
        }
        if(ChapterAdapter.isPaymentCheckOverridden()) {
            Toast.makeText(getApplicationContext(), "Payment check overridden", Toast.LENGTH_LONG).show();
        }
        // Amazon purchases and user data are requested again on every resume.
        if(CrosswordConfig.isAmazonBuild()) {
            updateAmazonPurchases();
        }
    }

    /**
     * shouldAskForRating always returns true, so only the two flags decide. ratingVisited is set
     * as soon as the prompt is shown, so the prompt does not appear again.
     */
    private void maybeShowRatingDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        if(shouldAskForRating(this)) {
            boolean ratingVisited = prefs.getBoolean("ratingVisited", false);
            boolean fedBackToUs = prefs.getBoolean("fedBackToUs", false);
            if (!ratingVisited && !fedBackToUs) {
                ClueFeedbackDialogs.showEnjoymentPrompt(this, editor, this);
                editor.putBoolean("ratingVisited", true);
                editor.apply();
            }
        }
    }


    /**
     * Non-cancelable dialog whose OK button only dismisses it; the title is a centred, padded
     * TextView on a light blue background.
     */
    public void showWelcomeDialog(String title, String message, boolean withVideo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(false);
        builder.setView(R.layout.welcome);
        final TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setBackgroundResource(R.color.lightblue);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        builder.setCustomTitle(titleView);
        builder.show();
    }

    /**
     * Indexes pageLabels by position. This works only because loadContent rewrote every position
     * to the node's index in the sorted pageKeys.
     */
    public String getPageLabel(ProgressNode node) {
        return pageLabels.get(node.position);
    }

    /**
     * Before the menu is created this does nothing, which leaves showResume unchanged for
     * onCreateOptionsMenu.
     */
    private void setResumeVisible(boolean showItem) {
        if (resumeMenuItem != null) {
            resumeMenuItem.setVisible(showItem);
            showResume = showItem;
        }
    }

    /**
     * Central router for every screen change. It records the level and key, picks the fragment,
     * sets titles, toolbar visibility and the page label, logs the view and saves the last page
     * into the overall record. Menus are added under the "MENUS" tag and pages under their own
     * key. When no branch creates a fragment, the container keeps its current one.
     */
    public void showContent(ContentType level, String key, boolean pop) {
        currentFragment = null;
        // Pages are tagged by their key, menus by "MENUS"
        String tag = key;
        if (pop == false) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        }
        contentType = level;
        currentKey = key;

        setResumeVisible(false);
        ActionBar actionBar = getSupportActionBar();
        // On the chapter menu the resume item shows only when the overall record holds a saved
        // page.
        if (level == ContentType.CHAPTER) {
            boolean canResume = false;
            if(overallProgress != null) {
                if(!overallProgress.getUserData().equals("")) {
                    canResume = true;
                }
            }
            setResumeVisible(canResume);
            bottomToolbar.setVisibility(View.GONE);
            currentFragment = ChapterFragment.newInstance();
            actionBar.setTitle("Contents");
            tag = "MENUS";
        } else if (level == ContentType.SECTION) {
            setResumeVisible(false);
            bottomToolbar.setVisibility(View.GONE);
            // A section with exactly one root node is shown directly as a web page with paging;
            // more roots give a list, titled from the first root. Roots are nodes with a null
            // count, the same test loadData uses.
            List<ProgressNode> nodes = nodesBySection.get(key);

            List<ProgressNode> roots = new ArrayList<ProgressNode>();
            for (ProgressNode node : nodes) {
                if (node.count == null) {
                    roots.add(node);
                }
            }
            if (roots.size() == 1) {
                bottomToolbar.setVisibility(View.VISIBLE);
                currentNode = roots.get(0);
                currentFragment = WebPageFragment.newInstance(roots.get(0));
                pageNumberView.setText(getPageLabel(currentNode));
                actionBar.setTitle(currentNode.note);
                setTitle(currentNode.note);
            } else {
                actionBar.setTitle(roots.get(0).note);
                currentFragment = SectionFragment.newInstance(roots);
            }
            tag = "MENUS";

        } else if (level == ContentType.PAGE) {
            setResumeVisible(false);
            bottomToolbar.setVisibility(View.VISIBLE);
            // The fragment depends on the node. A "puzzle" type gives the crossword fragment. A
            // src title or "HtmlAndTool" type gives the example fragment when a clue example or
            // explanation is attached, otherwise a web page. Failing both, an attached clue
            // explanation gives the breakdown fragment, the lite one for "clueBreakdownLite".
            currentNode = progressNodes.get(key);
            /* # PUZZLE # */
            if(currentNode.type != null && currentNode.type.equalsIgnoreCase("puzzle")) {
                currentFragment = CrosswordActivity.newInstance(currentNode);
                actionBar.setTitle(currentNode.label);
            /* # HTML PAGE/Tool */
            } else if (currentNode.title != null || (currentNode.type != null && currentNode.type.equalsIgnoreCase("HtmlAndTool"))) {
                if (currentNode.clueExplanation != null || currentNode.clueTypeExample != null) {
                    if (currentNode.clueTypeExample != null) {
                        currentFragment = ClueExampleFragment.newInstance(currentNode, synonyms);
                    } else if (currentNode.clueExplanation != null) {
                        currentFragment = ClueExampleFragment.newInstance(currentNode, synonyms);
                    }
                    actionBar.setTitle(currentNode.note);
                    setTitle(currentNode.note);
                } else {
                    currentFragment = WebPageFragment.newInstance(currentNode);
                    actionBar.setTitle(currentNode.note);
                    setTitle(currentNode.note);
                }
            /* # INTERACTIVE */
            } else if (currentNode.clueExplanation != null) {
                if (currentNode.type != null && currentNode.type.equalsIgnoreCase("clueBreakdownLite")) {
                    currentFragment = ClueExplanationFragment.newInstance(currentNode);
                } else {
                    currentFragment = ClueExplanationFragment2.newInstance(currentNode, synonyms);
                }

                // Interactive pages use the label as title and fall back to the section note when
                // the label is null or empty.
                if ((currentNode.label == null) || (currentNode.label.equalsIgnoreCase(""))) {
                    actionBar.setTitle(currentNode.note);
                    setTitle(currentNode.note);
                } else {
                    actionBar.setTitle(currentNode.label);
                    setTitle(currentNode.label);
                }
            }
            pageNumberView.setText(getPageLabel(currentNode));
            // Viewing this one page arms the rating popup that onResume shows, unless the store
            // page was already visited.
            if(currentNode.year == 0 && currentNode.position == 43) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                boolean ratingVisited = prefs.getBoolean("ratingVisited", false);
                if(!ratingVisited) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("showRatingPopup", true);
                    editor.apply();
                }
            }
        }

        // currentNode is not cleared for menu levels, so these events also fire for the last page
        // when a menu is shown, and the overall record is saved with that page's key.
        Bundle params = new Bundle();
        if (currentNode != null) {
            params.putString("level", "" + currentNode.position);
            params.putString("page", getPageLabel(currentNode));
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("level_up", params);
            FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(this, getPageLabel(currentNode), null /* class override */);

            if (overallProgress != null) {
                // This saved key is what resumeProgress reads and what makes the resume item
                // visible.
                overallProgress.setUserData(currentNode.formatDate());
                progressViewModel.update(overallProgress);
            }
        }
        if (currentFragment != null) {
            addFragment(currentFragment, tag);
        }
    }

    /**
     * Keys containing "reference" open the lookup screen; all other keys open the indicator list.
     */
    public void showIndicators(String key) {
        bottomToolbar.setVisibility(View.GONE);
        if (key.contains("reference")) {
            showSubPage(IndicatorLookupFragment.newInstance(key), R.string.indicatorLookupLabel);
        } else {
            showSubPage(IndicatorPageFragment.newInstance(key), R.string.indicatorListLabel);
        }
    }

    public void showUpgrade(ContentType level, String key) {
        BuyDialogFragment.newInstance("STUFF").show(getSupportFragmentManager(), "FOO");
    }

    public void showWordplay(ProgressNode node, Ingredient ingredient) {
        bottomToolbar.setVisibility(View.GONE);
        showSubPage(WordplayFragment.newInstance(currentNode, ingredient), R.string.wordplayTitle);
    }

    public void goHome() {
        drawerLayout.closeDrawer(Gravity.START);
        showContent(ContentType.CHAPTER, "", false);
    }

    public void showHelp() {
        bottomToolbar.setVisibility(View.GONE);
        showSubPage(HelpFragment.newInstance(), R.string.nav_item_help);
    }


    /**
     * Replaces the container without adding to the back stack, so back navigation is handled by
     * onBackPressed rather than by fragment pops.
     */
    public void addFragment(BaseFragment f, String tag) {
        fragmentManager.beginTransaction().replace(R.id.container, f, tag).commit();
    }

    /**
     * Set in onCreate and used by addFragment and the back stack listener; because it is static,
     * it holds the manager of the most recently created activity.
     */
    static FragmentManager fragmentManager;

    /**
     * Loads assets in dependency order. Clue explanations and examples come before section
     * details, whose nodes look them up by id, and chapter sections come before the loop that
     * copies section titles onto nodes. Every loader swallows its own parse errors, so a bad file
     * leaves its tables partly or wholly empty without stopping the rest.
     */
    private static void loadContent(Context context) {
        loadSynonyms(context);
        loadIndicators(context);
        loadClueExplanations(context);
        loadClueExamples(context);
        loadSectionDetails(context, "chapter1SectionDetails.json");
        loadSectionDetails(context, "chapter2SectionDetails.json");
        loadSectionDetails(context, "chapter3SectionDetails.json");
        loadSectionDetails(context, "chapter4SectionDetails.json");
        loadSectionDetails(context, "chapter5SectionDetails.json");
        loadSectionDetails(context, "chapter6SectionDetails.json");
        loadSectionDetails(context, "chapter7SectionDetails.json");
        loadChapterSections(context);
        loadChapters(context);
        loadPuzzleExplanations(context);
        loadAbbreviations(context);


        // Positions are first numbered within each section, then overwritten below with global
        // indexes once the keys are sorted.
        synchronized (pageKeys) {

            Iterator it = nodesBySection.keySet().iterator();

            while (it.hasNext()) {
                int position = 0;
                String key = (String) it.next();
                List<ProgressNode> nodeSet = nodesBySection.get(key);
                for (ProgressNode node : nodeSet) {
                    node.position = position;
                    position++;
                    progressNodes.put(node.formatDate(), node);
                    pageKeys.add(node.formatDate());
                }
            }

            // Keys look like "chapter-section-page"; sort them numerically
            Collections.sort(pageKeys, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareIds((String) o1, (String) o2);
                }

                // Comparing as numbers keeps "0-10-0" after "0-2-0", where string order would put
                // it first. Every key needs at least three numeric parts separated by "-"; any
                // other key throws.
                public int compareIds(String id1, String id2) {
                    String[] key1Arr = id1.split("-");
                    String[] key2Arr = id2.split("-");
                    Integer chapter1 = Integer.valueOf(key1Arr[0]);
                    Integer chapter2 = Integer.valueOf(key2Arr[0]);
                    Integer section1 = Integer.valueOf(key1Arr[1]);
                    Integer section2 = Integer.valueOf(key2Arr[1]);
                    Integer page1 = Integer.valueOf(key1Arr[2]);
                    Integer page2 = Integer.valueOf(key2Arr[2]);
                    int compareByChapter = chapter1.compareTo(chapter2);
                    int compareBySection = section1.compareTo(section2);
                    int compareByPage = page1.compareTo(page2);
                    if (compareByChapter == 0) {
                        if (compareBySection == 0) {
                            return compareByPage;
                        } else {
                            return compareBySection;
                        }
                    } else {
                        return compareByChapter;
                    }
                }
            });
            // Counts pages per chapter. The counter starts at "0" with index 0, so chapter "0"
            // keeps index 0 and each later chapter change adds one; with chapters numbered without
            // gaps from 0, the index equals the chapter number. Keys 0-0-0, 0-1-0 and 1-0-0 give
            // {0: 2, 1: 1}.
            String lastChapter = "0";
            int pagesInChapter = 0;
            int chapterIndex = 0;
            for (String id : pageKeys) {
                String[] keyArr = id.split("-");
                String thisChapter = keyArr[0];
                if (!thisChapter.equalsIgnoreCase(lastChapter)) {
                    chapterIndex++;
                    lastChapter = thisChapter;
                    pagesInChapter = 0;
                }
                pagesInChapter++;
                pagesPerChapter.put(chapterIndex, pagesInChapter);
            }

            // Each node's position becomes its index in the sorted pageKeys; getPageLabel,
            // sendFeedback and analytics read this value.
            int position = 0;
            for (String id : pageKeys) {
                ProgressNode node = progressNodes.get(id);
                node.position = position;
                position++;
            }

            // Builds one label per key in the same order, so pageLabels.get(position) matches the
            // node. The keys above give "Ch1: p1 of 2", "Ch1: p2 of 2" and "Ch2: p1 of 1".
            lastChapter = "0";
            int pageInChapter = 1;
            for (String id : pageKeys) {
                String[] keyArr = id.split("-");
                String thisChapter = keyArr[0];
                if (!thisChapter.equalsIgnoreCase(lastChapter)) {
                    lastChapter = thisChapter;
                    pageInChapter = 1;
                }

                int chapter = Integer.parseInt(lastChapter);
                pageLabels.add("Ch" + (chapter + 1) + (": p" + pageInChapter + " of ") + pagesPerChapter.get(chapter));
                pageInChapter++;
            }

            // Copies each section title onto its nodes as the note. sections.get(node.month) uses
            // the section number as an index into the chapter's list, which is built in file
            // order, so each chapter's sections must be listed in order from 0.
            for (ProgressNode node : progressNodes.values()) {
                List<ChapterSection> sections = sectionsByChapter.get(node.year);
                if(sections != null) {
                    ChapterSection section = sections.get(node.month);
                    if(section != null) {
                        node.note = sections.get(node.month).title;
                    }
                }
            }
        }
    }

    /**
     * All seven files feed the shared clueExplanations and clueExplanationsByTitle, which must be
     * filled before loadSectionDetails resolves clueExplanationId.
     */
    private static void loadClueExplanations(Context context) {
        loadClueExplanationFile(context, "clueExplanations.json");
        loadClueExplanationFile(context, "charadeClueExamples.json");
        loadClueExplanationFile(context, "sandwichClueExamples.json");
        loadClueExplanationFile(context, "Chapter3ClueExamples.json");
        loadClueExplanationFile(context, "Chapter4ClueExamples.json");
        loadClueExplanationFile(context, "Chapter5ClueExamples.json");
        loadClueExplanationFile(context, "shortWordsClueExamples.json");
    }

    private static void loadPuzzleExplanations(Context context) {
        loadPuzzleExplanation(context, "puzzleExplanations-puz1.json");
        loadPuzzleExplanation(context, "puzzleExplanations-puz2.json");
        loadPuzzleExplanation(context, "puzzleExplanations-puz3.json");
        loadPuzzleExplanation(context, "puzzleExplanations-puz4.json");
        loadPuzzleExplanation(context, "puzzleExplanations-puz5.json");
        loadPuzzleExplanation(context, "puzzleExplanations-puz6.json");
        loadPuzzleExplanation(context, "puzzleExplanations-puz7.json");
        loadPuzzleExplanation(context, "puzzleExplanations-puz8.json");
        loadPuzzleExplanation(context, "puzzleExplanations-puz9.json");
        loadPuzzleExplanation(context, "puzzleExplanations-puz10.json");
    }

    /**
     * Null entries are skipped; a parse failure leaves no entry for that file name.
     */
    private static void loadPuzzleExplanation(Context context, String fileName) {
        String js = LearnCrosswordActivity.readAsset(context, fileName);
        try {
            Map<String, PuzzleClueExplanation> allClues = new HashMap<>();
            PuzzleClueExplanations clues = new Gson().fromJson(js, PuzzleClueExplanations.class);
            for(PuzzleClueExplanation clue : clues.clueExplanations) {
                if(clue == null) {
                    continue;
                }
                allClues.put(clue.id, clue);
            }
            puzzleClueExplanations.put(fileName, allClues);
        } catch(Exception ex) {
        }
    }

    /**
     * Each explanation is inserted at its order value, which List.add accepts only up to the
     * current size, so order values must run without gaps across files in load order. An
     * ingredient's clue type comes from typeStr, or else from the explanation's indicator named by
     * its first indicator id. derivedFrom ids become ingredient references by index in the same
     * list. Any exception ends the rest of the file without notice.
     */
    private static void loadClueExplanationFile(Context context, String fileName) {
        String js = LearnCrosswordActivity.readAsset(context, fileName);
        try {
            ClueExplanations clues = new Gson().fromJson(js, ClueExplanations.class);
            for (ClueExplanation explanation : clues.clueExplanations) {

                clueExplanationsByTitle.put(explanation.title, explanation);
                clueExplanations.add(explanation.order.intValue(), explanation);

                for (Ingredient ingredient : explanation.explanation.ingredients) {
                    if(ingredient.typeStr != null) {
                        ingredient.clueType = ClueTypes.valueOf(ingredient.typeStr);
                    } else {
                        Integer[] indicatorIds = ingredient.indicators;
                        Integer indicatorId;
                        if(indicatorIds.length > 0) {
                            indicatorId = indicatorIds[0];
                            ingredient.clueType = explanation.explanation.indicators.get(indicatorId).type;
                        }
                    }
                    Integer[] derivedFromIngredientIds = ingredient.derivedFrom;
                    for(Integer derived : derivedFromIngredientIds) {
                        ingredient.derivedFromIngredients.add(explanation.explanation.ingredients.get(derived.intValue()));
                    }
                    ingredient.getInput().contains(",");
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * On failure synonyms keeps its previous value, null on the first load, and fragments receive
     * it as it is.
     */
    private static void loadSynonyms(Context context) {
        String js = LearnCrosswordActivity.readAsset(context, "synonyms.json");
        try {
            synonyms = new Gson().fromJson(js, CaseInsensitiveWordMap.class);
        } catch (Exception ex) {
        }
    }

    /**
     * Flattens the word map into one list, writing each map key into its entries' word field, then
     * sorts by WordEntry's natural order. The list is recreated first, so a parse failure leaves
     * it empty.
     */
    private static void loadAbbreviations(Context context) {
        String js = LearnCrosswordActivity.readAsset(context, "abbrs.json");
        abbreviationList = new ArrayList<WordEntry>();
        try {
            abbreviations = new Gson().fromJson(js, WordListMap.class);
            for (String key : abbreviations.keySet()) {
                List<WordEntry> entries = abbreviations.get(key);
                for (WordEntry entry : entries) {
                    entry.word = key;
                    abbreviationList.add(entry);
                }
            }
            Collections.sort(abbreviationList);
        } catch (Exception ex) {
        }
    }

    /**
     * On failure indicators keeps its previous value.
     */
    private static void loadIndicators(Context context) {
        String js = LearnCrosswordActivity.readAsset(context, "indicators.json");
        try {
            indicators = new Gson().fromJson(js, Indicators.class);
        } catch (Exception ex) {
        }
    }

    /**
     * Each example is stored by id before its type is parsed. An unknown clueTypeStr makes valueOf
     * throw, which leaves that example stored without a type and stops the rest of the file.
     */
    private static void loadClueExamples(Context context) {
        String js = LearnCrosswordActivity.readAsset(context, "clueExamples.json");
        try {
            ClueTypeExamples clues = new Gson().fromJson(js, ClueTypeExamples.class);
            for (ClueTypeExample example : clues.clueExamples) {
                clueTypeExamples.put(example.id, example);
                example.type = ClueTypes.valueOf(example.clueTypeStr);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Each section detail becomes a page node: src becomes its title, segue its type,
     * parentHeading its count (the parent link), and chapterId and section its year and month. A
     * missing important or indicatorAndWordplayGiven defaults to false, and a node is visible
     * unless it measures progress. Both list inserts use the id as the index, so an id above the
     * current list size throws and ends this file.
     */
    private static void loadSectionDetails(Context context, String fileName) {
        String js = LearnCrosswordActivity.readAsset(context, fileName);
        try {
            Sections sections = new Gson().fromJson(js, Sections.class);
            for (SectionDetails s : sections.sectionDetails) {
                sectionDetailsList.add(s.id.intValue(), s);
                sectionDetailsById.put(s.id, s);
                    ProgressNode node = new ProgressNode(s.id, s.src, s.segue);
                    if (s.important != null) {
                        node.flagged = s.important;
                    } else {
                        node.flagged = false;
                    }
                    if (s.clueExampleId != null) {
                        node.clueTypeExample = clueTypeExamples.get(s.clueExampleId);
                    }
                    if (s.clueExplanationId != null) {
                        node.clueExplanation = clueExplanationsByTitle.get(s.clueExplanationId);
                    }
                    node.label = s.title;
                    node.text = s.subTitle;
                    node.title = s.src;
                    node.year = s.chapterId;
                    node.month = s.section;
                    node.type = s.segue;
                    // On Amazon builds these two pages point to build-specific variants by
                    // appending the build name.
                    if(CrosswordConfig.isAmazonBuild() && node.title != null && (node.title.equalsIgnoreCase("135_2") || node.title.equalsIgnoreCase("144_2"))) {
                        node.title = node.title + "_" + CrosswordConfig.buildName;
                    }
                    if (s.measuresProgress != null) {
                        node.visible = !s.measuresProgress;
                    } else {
                        node.visible = true;
                    }
                    node.count = s.parentHeading;
                    if (s.indicatorAndWordplayGiven != null) {
                        node.locked = s.indicatorAndWordplayGiven;
                    } else {
                        node.locked = false;
                    }
                String lookupKey = s.chapterId + "_" + s.section;
                List<ProgressNode> nodes = nodesBySection.get(lookupKey);
                if (nodes == null) {
                    nodes = new ArrayList<ProgressNode>();
                }
                nodes.add(s.id.intValue(), node);
                nodesBySection.put(lookupKey, nodes);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Chapters are inserted at their id, so ids must arrive in order from 0.
     */
    private static void loadChapters(Context context) {
        String js = LearnCrosswordActivity.readAsset(context, "chapters.json");
        try {
            Chapters chapterList = new Gson().fromJson(js, Chapters.class);
            for (Chapter s : chapterList.chapters) {
                chapters.add(s.id.intValue(), s);
                chaptersById.put(s.id, s);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Groups every section under its chapter in file order. A section with its own src also
     * becomes a page node in nodesBySection under chapterId_id, inserted at node.day.
     */
    private static void loadChapterSections(Context context) {
        String js = LearnCrosswordActivity.readAsset(context, "chapterSections.json");
        try {
            ChapterSections sections = new Gson().fromJson(js, ChapterSections.class);
            for (ChapterSection s : sections.chapterSections) {
                chapterSections.add(s.id.intValue(), s);
                if (sectionsByChapter.containsKey(s.chapterId)) {
                    List<ChapterSection> sectionList = sectionsByChapter.get(s.chapterId);
                    sectionList.add(s);
                } else {
                    List<ChapterSection> sectionList = new ArrayList<ChapterSection>();
                    sectionList.add(s);
                    sectionsByChapter.put(s.chapterId, sectionList);
                }
                if (s.src != null) {
                    String lookupKey = s.chapterId + "_" + s.id;
                    ProgressNode node = new ProgressNode(s.id, s.src, null);
                    node.flagged = s.important;
                    node.year = s.chapterId;
                    node.month = s.id;
                    node.visible = !s.measuresProgress;
                    List<ProgressNode> nodes = nodesBySection.get(lookupKey);
                    if (nodes == null) {
                        nodes = new ArrayList<ProgressNode>();
                    }
                    nodes.add(node.day.intValue(), node);
                    nodesBySection.put(lookupKey, nodes);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the whole asset and decrypts it. On a read failure, or a crypto failure inside
     * decrypt, the string "DUFF" is returned. Callers pass it straight to Gson, and their catch
     * blocks absorb the failed parse.
     */
    public static String readAsset(Context context, String path) {
        try {
            InputStream is;
            is = context.getAssets().open(path);
            byte[] buffer = IOUtils.toByteArray(is);
            is.close();
            return decrypt(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            return "DUFF";
        }
    }

    // The asset key is derived from the package name
    private static void initCipher(Context context) {
        // Takes the package name from offset 25 to its end, followed by its first six characters;
        // substring throws if the name is shorter than 25 characters.
        cipherKey = context.getPackageName().substring(25, context.getPackageName().length()) + context.getPackageName().substring(0, 6);
        cipherAlgorithm = "" + 'A' + 'E' + 'S';
    }

    /**
     * Uses the cipher name and key set by initCipher, and decodes the plaintext with the platform
     * default charset. Checked crypto failures are logged and give "DUFF"; runtime exceptions
     * reach the caller.
     */
    public static String decrypt(final byte[] data) {
        try {
            SecretKeySpec sks = null;

            byte[] keyBytes = getCipherKey().getBytes(StandardCharsets.UTF_8);
            sks = new SecretKeySpec(keyBytes, cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, sks);
            byte[] decrypted = cipher.doFinal(data);
            return new String(decrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return "DUFF";
    }

    private static String getCipherKey() {
        return cipherKey;
    }

    /**
     * indexOf returns -1 for a key not in pageKeys, which becomes index 0, so an unknown node's
     * next page is the first page. On the last page it returns null.
     */
    public ProgressNode getNextNode(ProgressNode thisNode) {
        if (pageKeys == null) {
            return null;
        }
        if (thisNode == null) {
            return null;
        }
        int currentIndex = pageKeys.indexOf(thisNode.formatDate()) + 1;
        if (pageKeys.size() > currentIndex) {
            return progressNodes.get(pageKeys.get(currentIndex));
        }
        return null;
    }

    /**
     * An unknown node gives index -2 and a null result, as does the first page.
     */
    public ProgressNode getPreviousNode(ProgressNode thisNode) {
        if (pageKeys == null) {
            return null;
        }
        if (thisNode == null) {
            return null;
        }
        int currentIndex = pageKeys.indexOf(thisNode.formatDate()) - 1;
        if (currentIndex >= 0) {
            return progressNodes.get(pageKeys.get(currentIndex));
        }
        return null;
    }

    /**
     * Returns the year of the last page shown, or -1 before any page has been shown.
     */
    public int getCurrentChapter() {
        int chapterId = -1;
        if (currentNode != null) {
            return currentNode.year;
        }
        return chapterId;
    }

    /**
     * While a puzzle is showing, keys go to the crossword grid first; only keys it does not handle
     * reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if((currentFragment instanceof CrosswordActivity) && CrosswordActivity.grid.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies stored settings into the static fields, using the defaults shown. The welcome flag
     * and the three display flags are written straight back, so they exist in storage after the
     * first run. showStatusBar defaults to true only when the manufacturer name contains "Amazon"
     * or "Research In Motion".
     */
    void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String STATE_SHOWN = "welcomePopupShown";
        welcomePopupShown = prefs.getBoolean(STATE_SHOWN, false);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(STATE_SHOWN, welcomePopupShown);

        keyboard = prefs.getString("pref_keyboard", "custom0");
        stationaryDelete = prefs.getBoolean("pref_stationarydelete", Boolean.FALSE);
        stationarySpace = prefs.getBoolean("pref_stationaryspace", Boolean.FALSE);
        jumpToNextClue = prefs.getBoolean("pref_jumpToNextClue", Boolean.TRUE);
        jumpFilledCells = prefs.getBoolean("pref_jumpfilledcells", Boolean.TRUE);
        hints = prefs.getBoolean("pref_hints", Boolean.FALSE);
        dimFilledClues = prefs.getBoolean("pref_dimFilledClues", Boolean.FALSE);
        if (manufacturer.contains("Amazon") || manufacturer.contains("Research In Motion")) {
            showStatusBar = prefs.getBoolean("pref_showstatusbar", Boolean.TRUE);
        } else {
            showStatusBar = prefs.getBoolean("pref_showstatusbar", Boolean.FALSE);
        }
        editor.putBoolean("pref_showstatusbar", showStatusBar);
        hidePortraitActionBar = prefs.getBoolean("pref_hideportraitactionbar", Boolean.FALSE);
        editor.putBoolean("pref_hideportraitactionbar", hidePortraitActionBar);
        hideLandscapeActionBar = prefs.getBoolean("pref_hidelandscapeactionbar", Boolean.FALSE);
        editor.putBoolean("pref_hidelandscapeactionbar", hideLandscapeActionBar);
        hideKeyboard = prefs.getBoolean("pref_hidekeyboard", Boolean.FALSE);
        forceSoftKeyboard = prefs.getBoolean("pref_forcesoftkeyboard", Boolean.FALSE);

        editor.apply();
    }

    /**
     * Writes every static setting back under the same keys that loadPreferences reads.
     */
    void savePreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        String STATE_SHOWN = "welcomePopupShown";

        editor.putBoolean(STATE_SHOWN, welcomePopupShown);
        editor.putString("pref_keyboard", keyboard);
        editor.putBoolean("pref_stationarydelete", stationaryDelete);
        editor.putBoolean("pref_stationaryspace", stationarySpace);
        editor.putBoolean("pref_jumpToNextClue", jumpToNextClue);
        editor.putBoolean("pref_jumpfilledcells", jumpFilledCells);
        editor.putBoolean("pref_hints", hints);
        editor.putBoolean("pref_dimFilledClues", dimFilledClues);
        editor.putBoolean("pref_showstatusbar", showStatusBar);
        editor.putBoolean("pref_hideportraitactionbar", hidePortraitActionBar);
        editor.putBoolean("pref_hidelandscapeactionbar", hideLandscapeActionBar);
        editor.putBoolean("pref_hidekeyboard", hideKeyboard);
        editor.putBoolean("pref_forcesoftkeyboard", forceSoftKeyboard);
        editor.apply();
    }

    /**
     * Each branch clears the opposite flag, so only one of fullscreen and force-not-fullscreen is
     * ever set.
     */
    protected void applyStatusBarSetting() {
        if (showStatusBar) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    }

    /**
     * Fires four one-shot bursts from the view, one per colour, each of num particles that live
     * 2000 ms at speeds from 0.2 to 0.5.
     */
    public void showParticles(View v, int num) {
        new ParticleSystem(this, num, R.drawable.particle_blue, 2000L).setSpeedRange(0.2f, 0.5f).oneShot(v, num);
        new ParticleSystem(this, num, R.drawable.particle_green, 2000L).setSpeedRange(0.2f, 0.5f).oneShot(v, num);
        new ParticleSystem(this, num, R.drawable.particle_yellow, 2000L).setSpeedRange(0.2f, 0.5f).oneShot(v, num);
        new ParticleSystem(this, num, R.drawable.particle_red, 2000L).setSpeedRange(0.2f, 0.5f).oneShot(v, num);
    }

    /**
     * Short toast built from the custom toast layout, with the given title as its text.
     */
    public void showChapterToast(String title) {


        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toastlayout));

        TextView text = layout.findViewById(R.id.toastText);
        text.setText(title);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Always true, so the rating prompts depend only on the preference flags.
     */
    public static boolean shouldAskForRating(Context context) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
