/*
 * Tests the reference jobs reached from the start: the indicator pages and abbreviation lookup
 * opened from the welcome lesson's links, the help page and its outgoing links, and settings
 * opened from a puzzle page. Links are followed through the lesson WebView's own client, and the
 * fragment that follows is read from the container. Lists are turned into text by rows, which
 * builds each row through the list's adapter. Two tests work below the screen: the abbreviation
 * filter is run on its own adapter, and the preferences XML is walked and checked against the
 * activity's statics, first with defaults and then after every value is changed.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.WordEntry;
import com.fenvidex.learn.cryptic.crosswords.puzzle.CrosswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Indicator lists, abbreviation lookup, help and settings, reached from the start. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceJobsTest {

    /**
     * The Android resource namespace, used to read the key and defaultValue attributes from the
     * preferences XML.
     */
    private static final String NS = "http://schemas.android.com/apk/res/android";

    @Test
    public void welcomeLinksListEachTypesIndicators() throws Exception {
        LearnCrosswordActivity a = openWelcome(AppRun.start());
        String[][] types = {{"hidden", "Hidden word indicators", "[Hidden] in, part of, seen in, some, "},
                {"anagram", "Anagram indicators", "[Anagram] broken, oddly, out, wild, "},
                {"sandwich", "Sandwich indicators", "[Container] about, around, holding, [Filling] entering, in, inside, "},
                {"reversal", "Reversal indicators", "[Across or Down] coming back, returned, reversed, [Down only] climbing,"},
                {"deletion", "Deletion indicators", "[First letter] headless, leaderless, topless, [Last letter] endless,"},
                {"homophone", "Homophone indicators", "[Homophone] on the radio, reportedly, we hear, "}};
        for (String[] type : types) {
            Fragment f = follow(a, "custom://" + type[0]);
            assertTrue("" + f, f instanceof IndicatorPageFragment);
            assertEquals(type[1], text(f.getView(), R.id.textViewIndicator));
            // startsWith, so only the first rows of each list are pinned.
            assertTrue(rows(f.getView().findViewById(R.id.indicatorList), R.id.indicator1).startsWith(type[2]));
            // Going back returns to the welcome page, so the next follow finds its WebView.
            a.onBackPressed();
            AppRun.idle();
        }
    }

    @Test
    public void referenceLinkOpensASearchableLookup() throws Exception {
        ActivityController<LearnCrosswordActivity> run = AppRun.start();
        LearnCrosswordActivity a = openWelcome(run);
        // The second visit proves that a reopened lookup starts fresh, with one tab, the full list
        // and no query left over.
        for (int visit = 0; visit < 2; visit++) {
            Fragment f = follow(a, "custom://reference");
            AppRun.settle();
            TabLayout tabs = f.getView().findViewById(R.id.sliding_tabs);
            assertEquals(1, tabs.getTabCount());
            assertEquals("Abbrs/Short Words", tabs.getTabAt(0).getText());
            ListView list = f.getView().findViewById(R.id.list);
            // The unfiltered list in rows' word=ingredients form.
            String all = "a=A, AN, ONE, disc=CD, doctor=DR, MO, MB, height=H, HT, hundred=C, TON, quiet=P, SH, "
                    + "sailor=AB, TAR, street=ST, ";
            assertEquals(all, rows(list, R.id.text1));
            SearchView search = f.getView().findViewById(R.id.search);
            // "mo" keeps only doctor through its MO ingredient, "zzz" leaves nothing, and clearing
            // the query brings the whole list back.
            search.setQuery("mo", false);
            AppRun.settle();
            assertEquals("doctor=DR, MO, MB, ", rows(list, R.id.text1));
            search.setQuery("zzz", false);
            AppRun.settle();
            assertEquals("", rows(list, R.id.text1));
            search.setQuery("", false);
            AppRun.settle();
            assertEquals(all, rows(list, R.id.text1));
            a.onBackPressed();
            AppRun.settle();
            // The list page left with the lookup: the activity keeps none of it.
            for (Fragment held : a.getSupportFragmentManager().getFragments()) {
                assertFalse("" + held, held instanceof AbbreviationsFragment);
            }
        }
        // Android recreates the activity while the lookup is shown; the new one starts on the Contents.
        follow(a, "custom://reference");
        AppRun.settle();
        // recreate returns a new activity instance, so a is replaced before checking what it
        // shows.
        a = run.recreate().get();
        AppRun.settle();
        assertTrue("" + shown(a), shown(a) instanceof ChapterFragment);
    }

    @Test
    public void drawerHelpShowsTheHelpPageAndItsLinks() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_help, 0);
        AppRun.idle();
        Fragment help = shown(a);
        assertTrue("" + help, help instanceof HelpFragment);
        WebView wv = help.getView().findViewById(R.id.webview);
        // The help page is loaded from a bundled asset.
        assertEquals("file:///android_asset/help-cryptic.html", shadowOf(wv).getLastLoadedUrl());
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // The feedback link becomes a send intent whose subject carries the expected suffix; the
        // next two links open the app URIs held in CrosswordConfig.
        client.shouldOverrideUrlLoading(wv, "https://www.puzzle-studio.example/feedback.html");
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(he)"));
        client.shouldOverrideUrlLoading(wv, "https://www.puzzle-studio.example/cryptic.html");
        assertEquals(CrosswordConfig.liteAppUri, shadowOf(a).getNextStartedActivity().getData());
        client.shouldOverrideUrlLoading(wv, "https://www.puzzle-studio.example/best-cryptic.html");
        assertEquals(CrosswordConfig.otherAppUri, shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void settingsChangedInThePuzzleReachActivityAndCrossword() throws Exception {
        ActivityController<LearnCrosswordActivity> controller = AppRun.start();
        LearnCrosswordActivity a = controller.get();
        RecyclerView prefs = puzzleSettings(a);
        // The preference rows are taken by adapter position; the keyboard row opens a list dialog,
        // which needs the settle before it is read.
        prefs.findViewHolderForAdapterPosition(5).itemView.performClick();   // Show hints
        prefs.findViewHolderForAdapterPosition(0).itemView.performClick();   // Keyboard
        AppRun.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        controller.pause().resume();   // the user leaves the app and comes back
        AppRun.settle();
        // Back from settings returns to the puzzle, and both the activity's statics and
        // CrosswordActivity's keyboard type must show the new values.
        a.onBackPressed();
        AppRun.settle();
        assertTrue("" + shown(a), shown(a) instanceof CrosswordActivity);
        assertTrue(LearnCrosswordActivity.hints);
        assertEquals("custom2", LearnCrosswordActivity.keyboard);
        assertEquals("custom2", CrosswordActivity.keyboardType);
    }

    /** "Show status bar", ticked in the puzzle's settings, takes the window out of full screen when they next open. */
    @Test
    public void statusBarSettingEndsFullScreen() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        RecyclerView prefs = puzzleSettings(a);
        assertTrue(fullScreen(a));
        // Scrolling first binds the row, since findViewHolderForAdapterPosition gives no holder
        // for a position that is not laid out.
        prefs.scrollToPosition(7);
        AppRun.settle();
        prefs.findViewHolderForAdapterPosition(7).itemView.performClick();   // Show status bar
        a.onBackPressed();
        AppRun.settle();
        // Reopening settings is when, per the javadoc, the new status bar setting takes effect.
        settings(a);
        assertFalse(fullScreen(a));
    }

    /** Opens a puzzle page of a paid chapter, then its settings. */
    private static RecyclerView puzzleSettings(LearnCrosswordActivity a) throws Exception {
        // The app is marked paid before the taps, since the section at position 40 belongs to a
        // paid chapter.
        a.setPaid(true, true);
        AppRun.settle();
        tapRow(a, R.id.chapterList, R.id.chapterSectionButton, 40);
        tapRow(a, R.id.sectionList, R.id.btn, 1);
        AppRun.settle();
        return settings(a);
    }

    private static RecyclerView settings(LearnCrosswordActivity a) throws Exception {
        // The settings open through the options menu into the container, and the preference
        // fragment's RecyclerView is returned.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        AppRun.settle();
        return ((PreferenceFragmentCompat) shown(a)).getListView();
    }

    private static boolean fullScreen(LearnCrosswordActivity a) {
        // True while the FLAG_FULLSCREEN bit is set in the window's attributes.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The abbreviation filter: each mode keeps its entries, empty query included; words and ingredients match. */
    @Test
    public void abbreviationFilterKeepsEachModesEntries() throws Exception {
        // An unmarked and a marked entry; the cases show that mode 0 keeps both, mode 1 only
        // marked and mode 2 only unmarked, with the query matching the word or the ingredients
        // regardless of case.
        List<WordEntry> entries = new ArrayList<>(Arrays.asList(entry("doctor", "DR, MO", false),
                entry("about", "ANAGRAM", true)));
        String[][] cases = {{"0", "", "doctor about "}, {"1", "", "about "}, {"2", "", "doctor "},
                {"2", "dr", "doctor "}, {"0", "AB", "about "}, {"2", "AB", ""}, {"1", "zzz", ""}};
        for (String[] c : cases) {
            // A new adapter for each case, so no filter result carries over to the next one.
            AbbreviationAdapter adapter = new AbbreviationAdapter(RuntimeEnvironment.getApplication(),
                    R.layout.abbr_row, entries, Integer.parseInt(c[0]));
            adapter.getFilter().filter(c[1]);
            // Filter results are published through the looper, so the settle must come before
            // counting.
            AppRun.settle();
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < adapter.getCount(); i++) {
                shown.append(adapter.getView(i, null, null).<TextView>findViewById(R.id.text1).getText()).append(' ');
            }
            // The case array is the failure message, which shows mode, query and expected rows.
            assertEquals(Arrays.toString(c), c[2], shown.toString());
        }
    }

    /** Each preference of the screen fills its static, with the screen's default on a new install. */
    @Test
    public void preferencesFillTheActivityStaticsWithTheirDefaults() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(a).edit();
        XmlResourceParser xml = a.getResources().getXml(R.xml.preferences);
        int keys = 0;
        // Walks every parser event, skipping anything that is not a start tag with an android:key.
        for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
            String key = xml.getAttributeValue(NS, "key");
            if (e != XmlResourceParser.START_TAG || key == null) {
                continue;
            }
            keys++;
            String def = xml.getAttributeValue(NS, "defaultValue");
            // On a fresh install each static, as a string, must equal its XML default.
            assertEquals(key, def, String.valueOf(staticFor(key)));
            // Then every preference gets a non-default value: the keyboard gets custom1 and each
            // boolean is flipped.
            if (key.equals("pref_keyboard")) {
                editor.putString(key, "custom1");
            } else {
                editor.putBoolean(key, !Boolean.parseBoolean(def));
            }
        }
        // commit writes synchronously, so loadPreferences reads the new values.
        editor.commit();
        a.loadPreferences();
        // The first parser is used up, so a fresh one walks the XML again.
        xml = a.getResources().getXml(R.xml.preferences);
        for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
            String key = xml.getAttributeValue(NS, "key");
            if (e == XmlResourceParser.START_TAG && key != null) {
                String def = xml.getAttributeValue(NS, "defaultValue");
                String want = key.equals("pref_keyboard") ? "custom1" : "" + !Boolean.parseBoolean(def);
                assertEquals(key, want, String.valueOf(staticFor(key)));
            }
        }
        // Twelve keyed preferences, one per case of staticFor, so a key added to the XML without a
        // mapping fails here.
        assertEquals(12, keys);
    }

    private static Object staticFor(String key) {
        switch (key) {
            case "pref_keyboard": return LearnCrosswordActivity.keyboard;
            case "pref_stationarydelete": return LearnCrosswordActivity.stationaryDelete;
            case "pref_stationaryspace": return LearnCrosswordActivity.stationarySpace;
            case "pref_jumpToNextClue": return LearnCrosswordActivity.jumpToNextClue;
            case "pref_jumpfilledcells": return LearnCrosswordActivity.jumpFilledCells;
            case "pref_hints": return LearnCrosswordActivity.hints;
            case "pref_dimFilledClues": return LearnCrosswordActivity.dimFilledClues;
            case "pref_showstatusbar": return LearnCrosswordActivity.showStatusBar;
            case "pref_hideportraitactionbar": return LearnCrosswordActivity.hidePortraitActionBar;
            case "pref_hidelandscapeactionbar": return LearnCrosswordActivity.hideLandscapeActionBar;
            case "pref_hidekeyboard": return LearnCrosswordActivity.hideKeyboard;
            case "pref_forcesoftkeyboard": return LearnCrosswordActivity.forceSoftKeyboard;
            // An unknown key gets a message string, which never matches a default and so fails
            // that key's assertEquals with the key named.
            default: return "no static for " + key;
        }
    }

    private static WordEntry entry(String word, String ingredients, boolean marked) {
        WordEntry e = new WordEntry();
        e.word = word;
        e.ingredients = ingredients;
        e.marked = marked;
        return e;
    }

    /**
     * The first section of the first chapter, then the first item of its section list, opens the
     * welcome lesson.
     */
    private static LearnCrosswordActivity openWelcome(ActivityController<LearnCrosswordActivity> run) throws Exception {
        LearnCrosswordActivity a = run.get();
        tapRow(a, R.id.chapterList, R.id.chapterSectionButton, 0);
        tapRow(a, R.id.sectionList, R.id.btn, 0);
        return a;
    }

    private static Fragment shown(LearnCrosswordActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void tapRow(LearnCrosswordActivity a, int listId, int buttonId, int position) {
        ListView list = shown(a).getView().findViewById(listId);
        // getView builds a fresh row from the adapter rather than using one on screen, so the
        // click works whatever is scrolled into view.
        list.getAdapter().getView(position, null, list).findViewById(buttonId).performClick();
        AppRun.idle();
    }

    /** Follows a link of the lesson page shown as the WebView does: through the page's own client. */
    private static Fragment follow(LearnCrosswordActivity a, String url) {
        WebView wv = shown(a).getView().findViewById(R.id.webview);
        // The link must be in the page's HTML before it is followed, so a link that is not on the
        // page fails here.
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("href=\"" + url + "\""));
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // When the client does not take the URL in shouldOverrideUrlLoading, it is passed to
        // onLoadResource, as a WebView loading it would do.
        if (!client.shouldOverrideUrlLoading(wv, url)) {
            client.onLoadResource(wv, url);
        }
        AppRun.idle();
        return shown(a);
    }

    /** The list's rows as "[header] text, " or "word=ingredients, ". */
    private static String rows(ListView list, int textId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View header = row.findViewById(R.id.sectionTitle);
            // A section header is written only when its row shows it, so rows under the same
            // header add no repeated brackets.
            if (header != null && header.getVisibility() == View.VISIBLE) {
                sb.append('[').append(((TextView) header).getText()).append("] ");
            }
            sb.append(text(row, textId));
            // With text1 as the text id, each row also gets "=" and its text2, which is the
            // ingredients column.
            sb.append(textId == R.id.text1 ? "=" + text(row, R.id.text2) : "").append(", ");
        }
        return sb.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
