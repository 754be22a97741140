/*
 * Robolectric tests that walk the clue breakdown pages by tapping visible text, as a user would.
 * They check both the screen and the progress record the activity keeps for each page key. The
 * helpers find a clickable text view by its exact text, scroll the contents list when the text is
 * off screen, choose spinner items by value, and wait for the fragment that lands in the
 * container. Each test starts with AppRun.start, so it sees a fresh install, and a restart inside
 * a test checks what the database kept.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;
import com.fenvidex.learn.cryptic.crosswords.data.Indicator;
import com.fenvidex.learn.cryptic.crosswords.storage.Progress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The clue breakdowns, their wordplay and tools, reached from the Contents as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ClueBreakdownJobsTest {

    /** Spinners select as on a device: the listener runs after layout, with the item view. */
    static Fragment shown(LearnCrosswordActivity a) throws Exception {
        // The first settle lets fragment transactions and database work finish. idleFor then runs
        // messages posted with a delay, such as spinner selections after layout, and the second
        // settle finishes whatever those started.
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppRun.settle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View find(View v, String text) {
        // Buttons are TextViews, so this check matches them too. isShown and isClickable exclude
        // hidden labels and plain text, and contentEquals compares the exact characters.
        if (v instanceof TextView && v.isShown() && v.isClickable() && text.contentEquals(((TextView) v).getText())) return v;
        // Spinners are skipped because their child is the view of the selected item, whose text
        // could match a search for that item.
        if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Fragment tap(LearnCrosswordActivity a, String text) throws Exception {
        View v = find(a.getWindow().getDecorView(), text);
        android.widget.ListView list = a.findViewById(R.id.chapterList);
        // A ListView has no views for off-screen rows, so each position is scrolled into view and
        // bound before the search runs again. The loop stops at the first match.
        for (int i = 0; v == null && list != null && i < list.getCount(); i++) {
            list.setSelection(i);
            AppRun.settle();
            v = find(list, text);
        }
        assertNotNull("no " + text, v);
        v.performClick();
        return shown(a);
    }

    /** Picks an item the way the drop-down's item click does. */
    static Spinner pick(View root, int id, String item) throws Exception {
        Spinner s = root.findViewById(id);
        int i = 0;
        while (!item.equals(s.getItemAtPosition(i))) i++;
        // The spinner's listener runs on a later looper message than setSelection, which is why
        // the settle follows.
        s.setSelection(i);
        AppRun.settle();
        return s;
    }

    static Progress saved(LearnCrosswordActivity a, String key) {
        return a.progressByKey.get(key);
    }

    @Test
    public void hiddenBreakdownWordplayAndHiddenTool() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        tap(a, "Hidden words");
        View page = tap(a, "Break down a hidden word").getView();

        // Picking "Some" and then "sweet" checks that a second pick replaces the first.
        pick(page, R.id.definitionDropdown, "Some");
        assertEquals("sweet", pick(page, R.id.definitionDropdown, "sweet").getSelectedItem());
        pick(page, R.id.indicatorDropdown, "Some");
        View ingredient = page.findViewById(R.id.ingredientView1);
        // The ingredient is checked the same way: the text field follows the latest pick, "pecan
        // dyed".
        pick(ingredient, R.id.ingredientInputDropdown, "sweet");
        pick(ingredient, R.id.ingredientInputDropdown, "pecan dyed");
        assertEquals("pecan dyed", ((TextView) ingredient.findViewById(R.id.ingredientInputText)).getText().toString());

        // Wordplay: one wordplay type is offered here, so it is preset and its tool opens.
        WordplayFragment wordplay = (WordplayFragment) tap(a, a.getString(R.string.pick_wordplay));
        Spinner type = wordplay.getView().findViewById(R.id.wordplayDropdown);
        assertEquals("Hidden Word", type.getSelectedItem());
        assertTrue(wordplay.toolFragment instanceof HiddenTextFragment);
        // The preset type opens the tool, and so does the restored pick; one tool is shown.
        assertEquals(1, wordplay.getChildFragmentManager().getFragments().size());

        // The hidden-word tool: the slider over "pecan dyed" first finds a wrong word, then CANDY.
        android.widget.SeekBar slider = wordplay.toolFragment.getView().findViewById(R.id.slider);
        // A wrong guess leaves the page's percentage at 0; only the correct guess raises it to
        // 100.
        slider.setProgress(5);
        assertEquals("PECAN", wordplay.toolFragment.getGuess());
        assertEquals(0f, saved(a, "0-1-04").getPercentage(), 0);
        slider.setProgress(25);
        AppRun.settle();
        assertTrue(wordplay.toolFragment.isCorrect());
        assertEquals(100f, saved(a, "0-1-04").getPercentage(), 0);

        // Back returns to the breakdown page. It now shows the tool's answer in the tiles and in
        // the first ingredient's result, and the page is marked as having shown its sparkles.
        a.onBackPressed();
        page = shown(a).getView();
        assertEquals("CANDY", ((AnswerView) page.findViewById(R.id.answerTiles)).getGuess());
        assertEquals("CANDY", ((TextView) page.findViewById(R.id.ingredientView1).findViewById(R.id.ingredientResultText)).getText().toString());
        assertTrue(saved(a, "0-1-04").getSparklesShown());
        // userData is a comma-joined record of the page's choices in fixed slots. A slot with no
        // value stays empty, which gives the double comma.
        assertEquals("Some,sweet,,pecan dyed,CANDY,Hidden Word", saved(a, "0-1-04").getUserData());

        // Saved guesses come back after a restart.
        a = AppRun.restart().get();
        tap(a, "Hidden words");
        page = tap(a, "Break down a hidden word").getView();
        assertEquals("sweet", ((Spinner) page.findViewById(R.id.definitionDropdown)).getSelectedItem());
        assertEquals("CANDY", ((AnswerView) page.findViewById(R.id.answerTiles)).getGuess());

        // Reset from the menu clears the choices and the progress.
        shadowOf(a).clickMenuItem(R.id.action_reset_clue);
        AppRun.settle();
        assertEquals("Pick definition", ((Spinner) page.findViewById(R.id.definitionDropdown)).getSelectedItem());
        assertEquals("", ((AnswerView) page.findViewById(R.id.answerTiles)).getGuess().trim());
        assertEquals(0f, saved(a, "0-1-04").getPercentage(), 0);
        assertEquals("", saved(a, "0-1-04").getUserData());
    }

    /** A clue with two indicators: their joined pick comes back, and a finished clue shows it as right. */
    @Test
    public void twoIndicatorsKeepTheirJoinedPick() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        // progressNodes is static and shared by every test in the process, so the added indicator
        // is removed in finally even when an assertion fails.
        List<Indicator> indicators = LearnCrosswordActivity.progressNodes.get("0-1-04").clueExplanation.explanation.indicators;
        Indicator second = new Indicator("dyed", ClueTypes.HIDDEN);
        indicators.add(second);
        try {
            // Opening the page again through showContent rebuilds it from the saved record, and
            // that rebuilt page is what the second look checks.
            a.showContent(ContentType.PAGE, "0-1-04", false);
            View page = shown(a).getView();
            // With two indicators, the dropdown offers their words joined by a comma, and that
            // single item is what gets stored and restored.
            pick(page, R.id.indicatorDropdown, "Some,dyed");
            pick(page, R.id.definitionDropdown, "sweet");
            a.showContent(ContentType.PAGE, "0-1-04", false);
            page = shown(a).getView();
            assertEquals("Some,dyed", ((Spinner) page.findViewById(R.id.indicatorDropdown)).getSelectedItem());
            assertEquals("sweet", ((Spinner) page.findViewById(R.id.definitionDropdown)).getSelectedItem());

            pick(page.findViewById(R.id.ingredientView1), R.id.ingredientInputDropdown, "pecan dyed");
            WordplayFragment wordplay = (WordplayFragment) tap(a, a.getString(R.string.pick_wordplay));
            ((android.widget.SeekBar) wordplay.toolFragment.getView().findViewById(R.id.slider)).setProgress(25);
            a.onBackPressed();
            page = shown(a).getView();
            Spinner indicator = page.findViewById(R.id.indicatorDropdown);
            assertEquals("Some,dyed", indicator.getSelectedItem());
            // Once the wordplay solves the clue, the indicator spinner takes the correct colour as
            // its tint; PhoneScreenClueTest's helpers compare the two.
            assertEquals(PhoneScreenClueTest.srcIn(page, R.color.correct), PhoneScreenClueTest.tint(indicator));
            shadowOf(a).clickMenuItem(R.id.action_reset_clue);
        } finally {
            indicators.remove(second);
        }
    }

    @Test
    public void charadeBreakdownWithSynonymAndAbbreviation() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        // Charades lie outside the free chapter "0", so the test unlocks the app first; without
        // that, the tap would open the upgrade offer.
        a.setPaid(true, true);
        tap(a, "Charades");
        View page = tap(a, "Break down a charade").getView();
        View first = page.findViewById(R.id.ingredientView1);
        View second = page.findViewById(R.id.ingredientView2);
        View charade = page.findViewById(R.id.ingredientView3);
        // The third ingredient holds the charade's join and stays INVISIBLE until both parts have
        // results.
        assertEquals(View.INVISIBLE, charade.getVisibility());

        pick(first, R.id.ingredientInputDropdown, "Vehicle");
        pick(first, R.id.ingredientResultDropdown, "VAN");
        // Picking VAN and then CAR checks that a result can still be changed before the join is
        // built.
        pick(first, R.id.ingredientResultDropdown, "CAR");
        pick(second, R.id.ingredientInputDropdown, "hundred");
        pick(second, R.id.ingredientResultDropdown, "TON");
        assertEquals(View.VISIBLE, charade.getVisibility());
        // The join puts a space after each result, which gives the trailing blank.
        assertEquals("CAR TON ", ((TextView) charade.findViewById(R.id.ingredientInputText)).getText().toString());

        // The charade's wordplay shows the joined result and counts the clue solved.
        WordplayFragment wordplay = (WordplayFragment) tap(a, a.getString(R.string.pick_wordplay));
        // The charade's tool is ReversalFragment, which shows the joined result without spaces.
        // The page already counts as solved as soon as the wordplay opens.
        assertTrue(wordplay.toolFragment instanceof ReversalFragment);
        assertEquals("CARTON", wordplay.toolFragment.getGuess());
        assertEquals(100f, saved(a, "1-0-01").getPercentage(), 0);
        assertEquals(",,,Vehicle,CAR,,hundred,TON,,CAR TON ,CARTON,Charade", saved(a, "1-0-01").getUserData());
    }

    @Test
    public void liteExplanationRevealsAndTakesTheTypedAnswer() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        tap(a, "Hidden words");
        View page = tap(a, "Quick clue").getView();
        View reveal = page.findViewById(R.id.revealContainer);
        // Tapping the definition and the indicator alone leaves the reveal hidden; it appears once
        // the hint is tapped as well.
        page.findViewById(R.id.definitionContainer).performClick();
        page.findViewById(R.id.indicatorContainer).performClick();
        assertEquals(View.INVISIBLE, reveal.getVisibility());
        page.findViewById(R.id.hintContainer).performClick();
        assertEquals(View.VISIBLE, reveal.getVisibility());

        AnswerView answer = page.findViewById(R.id.answerTiles);
        // Letters go straight to the view's input connection as key-up events, as a soft keyboard
        // would send them.
        InputConnection keys = answer.onCreateInputConnection(new EditorInfo());
        for (int key : new int[] {KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_N}) {
            keys.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        AppRun.settle();
        // OWN is a wrong answer, so the percentage stays at 0 and the fourth flag stays false,
        // while the typed answer is still saved.
        assertEquals(0f, saved(a, "0-1-03").getPercentage(), 0);
        assertEquals("true,true,true,false,OWN", saved(a, "0-1-03").getUserData());
        // Delete clears the last tile and steps back, so the user types W and L again.
        for (int key : new int[] {KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_L}) {
            keys.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        AppRun.settle();
        // OWL is correct: the reveal text shows, the fourth flag turns true and the percentage
        // reaches 100.
        assertEquals(View.VISIBLE, page.findViewById(R.id.reveal).getVisibility());
        assertEquals(100f, saved(a, "0-1-03").getPercentage(), 0);
        assertEquals("true,true,true,true,OWL", saved(a, "0-1-03").getUserData());
    }
}
