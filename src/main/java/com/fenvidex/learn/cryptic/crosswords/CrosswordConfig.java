/*
 * Holds the build's static settings, which are read across the app. isAmazonBuild decides which
 * store handles purchases and store links. The Uri constants and share texts are fixed when the
 * class loads. buildName and updatesServer are not final, so test or startup code can reassign
 * them.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.net.Uri;

/**
 * The build's settings: which store it is built for, store and site links, share texts, the
 * updates server that PromoManager asks, and the billing key that purchases are verified against.
 */
public class CrosswordConfig {

    /** "play" for the Google Play build, "amazon" for the Amazon build. */
    public static String buildName = "play";

    public static String countryCode = "us";

    /** The server that PromoManager fetches its promo JSON and image from. */
    public static String updatesServer = "https://www.updates-host.example/updates/";

    /** The public half of a key pair whose private half was thrown away: no purchase verifies. */
    public static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQ/1TQfWpHXRjzVSsPlEsB+KyxY2ansQRTkVdJ6qlf2Hvkla3/VZ/8puDn5ZSpQEQBr5Qdsuf6LVKMVWDTPm2fePzHR4MfY6HxL77GJEDV0NPNUJ7QvtSAXaP+bz3zU/nJMVu+EyBPR9vLMwmpJcI/j/exOZFA3vJjRAoMxM7NGQIDAQAB";

    public static final Uri playStoreUri = Uri.parse("market://details?id=com.fenvidex.learn.cryptic.crosswords.tutor");
    public static final Uri amazonStoreUri = Uri.parse("amzn://apps/android?p=com.fenvidex.learn.cryptic.crosswords.tutor");
    public static final Uri amazonUri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.fenvidex.learn.cryptic.crosswords.tutor");
    public static final Uri websiteUri = Uri.parse("https://www.samplepublisher.example/");
    public static final Uri liteAppUri = Uri.parse("market://details?id=com.fenvidex.learn.cryptic.crosswords.lite");
    public static final Uri otherAppUri = Uri.parse("market://search?q=pub:Example Apps Ltd");
    public static final String liteAppMarketUrl = "market://details?id=com.fenvidex.learn.cryptic.crosswords.lite";

    public static final String appDescription = "Learn to solve cryptic crosswords, one clue type at a time.";
    /**
     * This text is built from playStoreUri when the class loads, so it always carries the Play
     * link; amazonShareText is the Amazon build's counterpart.
     */
    public static final String shareText = "I'm learning to solve cryptic crosswords with this app: " + playStoreUri;
    public static final String amazonShareText = "I'm learning to solve cryptic crosswords with this app: " + amazonUri;
    /** Filled with the promo code, its offer and its link. */
    public static final String promoShareText = "Use the code %s to get %s on the app that teaches cryptic crosswords: %s";

    /**
     * Any buildName other than exactly "amazon", including null or a different letter case, counts
     * as the Play build.
     */
    public static boolean isAmazonBuild() {
        return "amazon".equals(buildName);
    }

    /** Whether store links go to the Amazon store rather than Google Play. */
    public static boolean isAzCountry() {
        // The result depends on the build alone; countryCode plays no part.
        return isAmazonBuild();
    }
}
