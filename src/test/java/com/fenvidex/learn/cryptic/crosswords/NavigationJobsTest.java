/*
 * Drives LearnCrosswordActivity as a user does, by tapping rows, buttons, menu items, drawer items
 * and web links. It checks which fragment shows, the bottom toolbar's page label, saved progress
 * and the intents started. Each test gets a fresh activity from AppRun.start, and every action is
 * followed by AppRun.settle so posted work and fragment transactions finish before the next
 * assertion. AppRun.restart stands for a new launch that reloads saved progress. Rows are built
 * through the adapters' own getView, so a row is found whether or not the list has laid it out.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/**
 * Welcome, contents, pages, resume, clearing progress, the drawer, the rating prompt, progress and
 * back/Up from the launcher start, by taps on what the screens show; then their rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    /**
     * The controller is kept so tests can pause, resume and stop the activity to trigger saving
     * and resume-time prompts.
     */
    private ActivityController<LearnCrosswordActivity> run;
    private LearnCrosswordActivity act;

    @Before
    public void start() throws Exception {
        run = AppRun.start();
        act = run.get();
    }

    private Fragment shown() {
        return act.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The row at a position of the list the screen shows, as its adapter draws it. */
    private View row(int listId, int position) {
        ListView list = (ListView) act.findViewById(listId);
        // Passing null as the recycled view makes the adapter inflate a new row on every call, so
        // the row reflects the current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row whose button carries the key. */
    private void tap(int listId, int buttonId, String key) throws Exception {
        ListView list = (ListView) act.findViewById(listId);
        // Rows are scanned in order, and the first whose button is tagged with the key is clicked.
        // Tags are section keys such as "0_1" or page keys such as "0-1-00".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View button = row(listId, i).findViewById(buttonId);
            if (key.equals(button.getTag())) {
                button.performClick();
                AppRun.settle();
                return;
            }
        }
        // A key that no row carries fails the test.
        throw new AssertionError("no row " + key);
    }

    private void menu(int id) throws Exception {
        // A hidden menu item fails the test. A visible one is passed straight to
        // onOptionsItemSelected.
        MenuItem item = act.toolbar.getMenu().findItem(id);
        assertTrue(item.isVisible());
        act.onOptionsItemSelected(item);
        AppRun.settle();
    }

    private void back() throws Exception {
        act.onBackPressed();
        AppRun.settle();
    }

    private void click(int id) throws Exception {
        act.findViewById(id).performClick();
        AppRun.settle();
    }

    /** Lets the drawer's slide run: it moves as the window draws. */
    private void animate() {
        // Three rounds of drawing the window and idling the main looper for a second let the
        // drawer finish sliding. The 10 by 10 bitmap only gives the draw a target.
        for (int i = 0; i < 3; i++) {
            act.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String label() {
        return text(act.findViewById(R.id.toolbar_bottom2), R.id.page_number);
    }

    private float saved(String key) {
        // Reads the saved percentage from progressByKey, not from what a screen shows.
        return act.progressByKey.get(key).getPercentage();
    }

    private boolean upgradeShown() {
        // The upgrade dialog is found under the tag "FOO" on the support fragment manager.
        return act.getSupportFragmentManager().findFragmentByTag("FOO") instanceof BuyDialogFragment;
    }

    /** Clicks a button of the confirm dialog shown under the tag. */
    private void confirm(String tag, int button) throws Exception {
        // Confirm dialogs are on the platform fragment manager rather than the support one, so its
        // pending transactions are run first, or the tagged fragment would not be found yet.
        act.getFragmentManager().executePendingTransactions();
        act.getFragmentManager().findFragmentByTag(tag).getView().findViewById(button).performClick();
        AppRun.settle();
    }

    private Intent started() {
        // getNextStartedActivity consumes the intent, so each call returns the next activity
        // started after the previous check.
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void welcomeShowsOnceAndItsFlagIsSaved() throws Exception {
        // The first start shows the welcome dialog.
        assertNotNull(ShadowDialog.getLatestDialog());
        // Stopping the activity must persist welcomePopupShown. After the dialog record is reset,
        // a restart shows no dialog.
        run.pause().stop();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("welcomePopupShown", false));
        ShadowDialog.reset();
        AppRun.restart();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void contentsSectionsAndPagesShowAndKeepProgress() throws Exception {
        assertEquals("Getting started", text(row(R.id.chapterList, 0), R.id.chapterTitle));
        // Row 0 is free and shows no lock, while row 3 belongs to a paid chapter and shows one.
        assertEquals(View.GONE, row(R.id.chapterList, 0).findViewById(R.id.chapterLock).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.chapterList, 3).findViewById(R.id.chapterLock).getVisibility());
        // Resume stays hidden until some page has been read.
        assertFalse(act.toolbar.getMenu().findItem(R.id.action_resume).isVisible());
        // "1_0" lies in a locked chapter, so the tap opens the upgrade dialog instead of the
        // section.
        tap(R.id.chapterList, R.id.chapterSectionButton, "1_0");
        assertTrue(upgradeShown());

        tap(R.id.chapterList, R.id.chapterSectionButton, "0_1");
        assertTrue(shown() instanceof SectionFragment);
        tap(R.id.sectionList, R.id.btn, "0-1-00");
        WebView web = (WebView) shown().getView();
        // Opening a page loads its HTML into the WebView and saves that page as 100 percent read.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Hidden words</h2>"));
        assertEquals(100f, saved("0-1-00"), 0f);
        back();
        // The first row averages its page (100) and its sub-page (0); the second is a clue example.
        assertEquals("50%", text(row(R.id.sectionList, 0), R.id.tv));
        assertEquals(View.VISIBLE, row(R.id.sectionList, 1).findViewById(R.id.actionImage).getVisibility());
        back();
        // One read page shows as 1% for the whole chapter. This matches 1 of the chapter's 67
        // pages, about 1.49, cut to a whole number.
        assertEquals("1%", text(row(R.id.chapterList, 0), R.id.chapterPercent));

        // After a restart the saved percentage and chapter figure are reloaded, and resume appears
        // because a page has been read.
        act = AppRun.restart().get();
        assertEquals(100f, saved("0-1-00"), 0f);
        assertEquals("1%", text(row(R.id.chapterList, 0), R.id.chapterPercent));
        assertTrue(act.toolbar.getMenu().findItem(R.id.action_resume).isVisible());

        // A row drawn for a read page shows the check; recycled for an unread page, it shows none.
        tap(R.id.chapterList, R.id.chapterSectionButton, "0_1");
        tap(R.id.sectionList, R.id.btn, "0-1-05");
        back();
        ListView list = (ListView) act.findViewById(R.id.sectionList);
        // Row 4, built fresh for a read page, shows the check. Reused as the view for unread row
        // 2, it must lose the image, so the adapter has to clear it rather than only set it.
        View recycled = list.getAdapter().getView(4, null, list);
        assertNotNull(((ImageView) recycled.findViewById(R.id.percentImage)).getDrawable());
        assertNull(((ImageView) list.getAdapter().getView(2, recycled, list).findViewById(R.id.percentImage)).getDrawable());
    }

    /** A breakdown page whose details name no segue opens as the full breakdown. */
    @Test
    public void breakdownPageWithoutASegueOpens() throws Exception {
        // This changes the shared static node, and the change lasts for the rest of the process
        // unless the data is reloaded.
        LearnCrosswordActivity.progressNodes.get("0-1-04").type = null;
        tap(R.id.chapterList, R.id.chapterSectionButton, "0_1");
        tap(R.id.sectionList, R.id.btn, "0-1-04");
        assertTrue("" + shown(), shown() instanceof ClueExplanationFragment2);
    }

    @Test
    public void pageLinksOpenTheirScreensAndBackReturns() throws Exception {
        tap(R.id.chapterList, R.id.chapterSectionButton, "0_0");
        tap(R.id.sectionList, R.id.btn, "0-0-00");
        WebView web = (WebView) shown().getView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links with the custom scheme are caught in onLoadResource and open app screens; back
        // then returns to the page.
        client.onLoadResource(web, "custom://anagram");
        AppRun.settle();
        assertTrue(shown() instanceof IndicatorPageFragment);
        back();
        assertTrue(shown() instanceof WebPageFragment);
        client.onLoadResource(web, "custom://reference");
        AppRun.settle();
        assertTrue(shown() instanceof IndicatorLookupFragment);
        // Up from the lookup screen returns to the page just as back does.
        shadowOf(act).clickMenuItem(android.R.id.home);
        AppRun.settle();
        assertTrue(shown() instanceof WebPageFragment);

        // shouldOverrideUrlLoading returns true for these two web pages, so the WebView does not
        // load them. The feedback page starts a send intent, and the other starts a view of
        // websiteUri.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.samplepublisher.example/feedback.html"));
        assertEquals(Intent.ACTION_SEND, started().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.samplepublisher.example/cryptic.html"));
        assertEquals(CrosswordConfig.websiteUri, started().getData());
    }

    @Test
    public void nextAndPreviousStopAtTheLockedChapter() throws Exception {
        tap(R.id.chapterList, R.id.chapterSectionButton, "0_0");
        tap(R.id.sectionList, R.id.btn, "0-0-00");
        // Labels read "ChN: pX of Y", with pages counted within each chapter.
        assertEquals("Ch1: p1 of 67", label());
        click(R.id.text_next);
        assertEquals("Ch1: p2 of 67", label());
        click(R.id.img_prev);
        assertEquals("Ch1: p1 of 67", label());
        back();
        back();
        // Section "0_5" opens on the chapter's last page.
        tap(R.id.chapterList, R.id.chapterSectionButton, "0_5");
        assertEquals("Ch1: p67 of 67", label());
        // Next from the last free page shows the upgrade dialog and leaves the page unchanged.
        click(R.id.img_next);
        assertTrue(upgradeShown());
        assertEquals("Ch1: p67 of 67", label());

        // Once paid, next crosses into chapter 2 at its first page and shows a custom toast naming
        // the chapter.
        act.setPaid(true, true);
        click(R.id.img_next);
        assertEquals("Ch2: p1 of 84", label());
        assertEquals("Chapter 2", text(ShadowToast.getLatestToast().getView(), R.id.toastText));
    }

    @Test
    public void ratingPromptResumeAndClearAll() throws Exception {
        tap(R.id.chapterList, R.id.chapterSectionButton, "0_2");
        // 0-2-12 is the rating-prompt page. The prompt comes on the pause and resume that follow,
        // not on opening the page.
        tap(R.id.sectionList, R.id.btn, "0-2-12");
        run.pause().resume();
        AppRun.settle();
        // Two dialogs in a row, both tagged "FOO", must be confirmed before the Play Store intent
        // starts.
        confirm("FOO", R.id.okBtn);
        confirm("FOO", R.id.okBtn);
        assertEquals(CrosswordConfig.playStoreUri, started().getData());

        back();
        back();
        assertTrue(shown() instanceof ChapterFragment);
        // Resume reopens the last page shown, the 44th.
        menu(R.id.action_resume);
        assertEquals("Ch1: p44 of 67", label());
        back();
        back();
        // Clearing all progress needs a confirmation. It then shows a toast, zeroes page progress,
        // empties the "overall" row's user data and hides resume again.
        menu(R.id.action_clear_all_progress);
        confirm("Confirm clear all", R.id.okBtn);
        assertEquals(act.getString(R.string.progress_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(0f, saved("0-2-12"), 0f);
        assertEquals("", act.progressByKey.get("overall").getUserData());
        assertFalse(act.toolbar.getMenu().findItem(R.id.action_resume).isVisible());
    }

    @Test
    public void drawerActionsAndBack() throws Exception {
        DrawerLayout drawerLayout = (DrawerLayout) act.findViewById(R.id.drawer_layout);
        // Home on the contents screen opens the drawer rather than going up.
        shadowOf(act).clickMenuItem(android.R.id.home);
        animate();
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        // Back first closes an open drawer.
        back();
        animate();
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));

        Menu drawer = ((NavigationView) act.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.drawer_share, 0);
        // Share starts a chooser, so the share intent with the text is wrapped in its
        // EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(CrosswordConfig.shareText, share.getStringExtra(Intent.EXTRA_TEXT));
        drawer.performIdentifierAction(R.id.drawer_rate, 0);
        assertEquals(CrosswordConfig.playStoreUri, started().getData());
        drawer.performIdentifierAction(R.id.drawer_newsletter, 0);
        assertEquals(act.getString(R.string.newsletter_url), started().getDataString());
        drawer.performIdentifierAction(R.id.drawer_feedback, 0);
        // Feedback sent from the drawer has a subject ending in "(dr)".
        assertTrue(started().getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(dr)"));

        // Help over a section goes back to that section, whatever page was shown before.
        tap(R.id.chapterList, R.id.chapterSectionButton, "0_2");
        tap(R.id.sectionList, R.id.btn, "0-2-06");
        // Drawer home returns to contents from a page in section 0_2.
        drawer.performIdentifierAction(R.id.drawer_home, 0);
        AppRun.settle();
        tap(R.id.chapterList, R.id.chapterSectionButton, "0_1");
        // Help is opened over section 0_1, and back must return to that section, titled "Hidden
        // words", not to page 0-2-06.
        drawer.performIdentifierAction(R.id.drawer_help, 0);
        AppRun.settle();
        assertTrue(shown() instanceof HelpFragment);
        back();
        assertEquals("Hidden words", act.getSupportActionBar().getTitle());
        // From contents, back leaves the app, so the activity is finishing.
        back();
        back();
        assertTrue(act.isFinishing());
    }

    /** Answers a page that asks for an answer, as its user does; a lesson page is read by showing it. */
    private void finish(String key) throws Exception {
        Fragment page = ClueBreakdownJobsTest.shown(act); // the tools lay out after a frame
        View tool = page instanceof ClueExampleFragment ? ((ClueExampleFragment) page).toolFragment.getView() : null;
        // Each branch below answers one page as it expects; any other key needs no input, since
        // showing a page already counts as reading it.
        if (key.equals("0-1-01")) {
            ((SeekBar) tool.findViewById(R.id.slider)).setProgress(115);
        } else if (key.equals("0-1-03")) {
            // The answer tiles take keys through their InputConnection. Only ACTION_UP events are
            // sent, spelling O, W, L.
            InputConnection keys = page.getView().findViewById(R.id.answerTiles).onCreateInputConnection(new EditorInfo());
            for (int code : new int[] {KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_L}) {
                keys.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            }
        } else if (key.equals("0-2-01")) {
            tool.findViewById(R.id.revealButton).performClick();
        } else if (key.equals("0-2-02") || key.equals("0-2-03")) {
            // Pages 0-2-02 and 0-2-03 each take two dropdown picks and a slider position; the
            // charade page uses CAR, PET and 0.
            boolean charade = key.equals("0-2-02");
            ClueBreakdownJobsTest.pick(tool.findViewById(R.id.ingredient1), R.id.ingredientResultDropdown, charade ? "CAR" : "ARE");
            ClueBreakdownJobsTest.pick(tool.findViewById(R.id.ingredient2), R.id.ingredientResultDropdown, charade ? "PET" : "CD");
            ((SeekBar) tool.findViewById(R.id.slider)).setProgress(charade ? 0 : 15);
        } else if (key.equals("0-1-04") || key.equals("0-2-04")) {
            // These pages take two steps: pick the input on the page, then open the wordplay
            // screen by its button text, solve it there and go back.
            boolean hidden = key.equals("0-1-04");
            ClueBreakdownJobsTest.pick(page.getView().findViewById(R.id.ingredientView1), R.id.ingredientInputDropdown, hidden ? "pecan dyed" : "Listen");
            WordplayFragment wordplay = (WordplayFragment) ClueBreakdownJobsTest.tap(act, act.getString(R.string.pick_wordplay));
            if (hidden) {
                ((SeekBar) wordplay.toolFragment.getView().findViewById(R.id.slider)).setProgress(25);
            } else {
                ClueBreakdownJobsTest.pick(wordplay.getView(), R.id.wordplayDropdown, "Anagram");
                wordplay.toolFragment.getView().findViewById(R.id.revealButton).performClick();
            }
            back();
        } else if (key.equals("0-2-05")) {
            // The reveal menu item opens a list dialog; item 2 is clicked, and the dialog tagged
            // "Confirm clear all" is confirmed.
            act.onMenuItemSelected(0, act.toolbar.getMenu().findItem(R.id.action_reveal));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
            confirm("Confirm clear all", R.id.okBtn);
        }
        AppRun.settle();
    }

    /** Progress over a chapter: its pages are its seeded progress rows, so reading them all fills it. */
    @Test
    public void readingEveryPageChecksEachSectionAndFillsTheChapter() throws Exception {
        Set<String> seeded = new TreeSet<>();
        for (String key : act.progressByKey.keySet()) {
            // String order keeps the page keys of chapters 0 to 5, from "0-..." to "5-...", and
            // drops other rows such as "overall", which sorts after "6".
            if (key.compareTo("6") < 0) seeded.add(key); // chapters 0-5, as Contents shows them
        }
        // The seeded progress rows and the loaded page keys must be the same set, or some page
        // could never fill its chapter.
        assertEquals(seeded, new TreeSet<>(LearnCrosswordActivity.pageKeys));

        tap(R.id.chapterList, R.id.chapterSectionButton, "0_0");
        tap(R.id.sectionList, R.id.btn, "0-0-00");
        // Reads all 67 free pages in order with next, checking the label before answering each
        // page.
        for (int page = 1; ; page++) {
            assertEquals("Ch1: p" + page + " of 67", label());
            finish(act.currentNode.formatDate());
            // After pages 2, 34 and 67 the test backs out to contents and checks the chapter
            // figure. 2, 34 and 67 of 67 pages give 2%, 50% and 100% when cut to whole numbers.
            if (page == 2 || page == 34 || page == 67) {
                while (!(shown() instanceof ChapterFragment)) back();
                String percent = text(row(R.id.chapterList, 0), R.id.chapterPercent);
                assertEquals(page == 2 ? "2%" : page == 34 ? "50%" : "100%", percent);
                assertEquals(View.VISIBLE, row(R.id.chapterList, 0).findViewById(R.id.chapterSectionCheck).getVisibility());
                if (page == 67) break;
                // Resume returns to the page just read, so the next click continues the walk.
                menu(R.id.action_resume);
            }
            click(R.id.text_next);
        }
        // After a restart the full chapter and all six section checks are still shown, so the
        // progress was saved.
        act = AppRun.restart().get();
        assertEquals("100%", text(row(R.id.chapterList, 0), R.id.chapterPercent));
        for (int section = 0; section < 6; section++) {
            assertEquals(View.VISIBLE, row(R.id.chapterList, section).findViewById(R.id.chapterSectionCheck).getVisibility());
        }
    }

    @Test
    public void pageKeysSortNumericallyAndLabelsCountPerChapter() {
        int hidden9 = LearnCrosswordActivity.pageKeys.indexOf("0-1-09");
        // "0-1-10" must follow "0-1-09" in the page order.
        assertEquals("0-1-10", LearnCrosswordActivity.pageKeys.get(hidden9 + 1));
        int last = LearnCrosswordActivity.pageKeys.indexOf("0-5-00");
        // "0-5-00" at index 66 is chapter 1's 67th and last page. The next key begins chapter 2,
        // where the labels restart at p1 of 84.
        assertEquals(66, last);
        assertEquals("1-0-00", LearnCrosswordActivity.pageKeys.get(last + 1));
        assertEquals("Ch1: p67 of 67", LearnCrosswordActivity.pageLabels.get(last));
        assertEquals("Ch2: p1 of 84", LearnCrosswordActivity.pageLabels.get(last + 1));
    }

    @Test
    public void onlyChapterZeroIsFreeUntilPaidAndResumeKeepsTheLock() throws Exception {
        // With no override of the payment check, only chapter "0" is available.
        assertFalse(ChapterAdapter.isPaymentCheckOverridden());
        assertTrue(ChapterAdapter.isChapterAvailable("0"));
        assertFalse(ChapterAdapter.isChapterAvailable("1"));
        // setPaid unlocks every chapter, up to "5".
        act.setPaid(true, true);
        assertTrue(ChapterAdapter.isChapterAvailable("5"));
        tap(R.id.chapterList, R.id.chapterSectionButton, "1_0");
        tap(R.id.sectionList, R.id.btn, "1-0-00");
        assertEquals("Ch2: p1 of 84", label());

        // A new start is unpaid until the store answers: the saved page stays locked.
        AppRun.setStatic(LearnCrosswordActivity.class, "paid", false);
        act = AppRun.restart().get();
        menu(R.id.action_resume);
        assertTrue(upgradeShown());
        assertTrue(shown() instanceof ChapterFragment);
    }
}
