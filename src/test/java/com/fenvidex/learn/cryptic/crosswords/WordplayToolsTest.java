/*
 * Drives the wordplay tools through the app's own screens: the hidden, anagram and sandwich tools
 * on clue example pages, and the deletion, reversal and sandwich tools reached from a chapter 3
 * breakdown's wordplay picker. Each test starts the app and taps through to a tool. It then moves
 * the tool's slider, tiles or dropdowns and checks the guess. After leaving the page it reads the
 * saved progress by key, which shows the result was kept. Tapping, picking and reading saved
 * progress use ClueBreakdownJobsTest's helpers.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static com.fenvidex.learn.cryptic.crosswords.ClueBreakdownJobsTest.pick;
import static com.fenvidex.learn.cryptic.crosswords.ClueBreakdownJobsTest.saved;
import static com.fenvidex.learn.cryptic.crosswords.ClueBreakdownJobsTest.shown;
import static com.fenvidex.learn.cryptic.crosswords.ClueBreakdownJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.ClueTypeExample;
import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wordplay tools, from the clue example pages and from a breakdown's wordplay. */
@RunWith(RobolectricTestRunner.class)
public class WordplayToolsTest {

    /**
     * Sends a single MotionEvent straight to dispatchTouchEvent, so a drag is built by calling it
     * for down, move and up in turn.
     */
    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void hiddenExampleSavesItsResult() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        tap(a, "Hidden words");
        ClueExampleFragment example = (ClueExampleFragment) tap(a, "Try a hidden word");
        SeekBar slider = example.toolFragment.getView().findViewById(R.id.slider);
        // Progress 5 leaves the slider off the answer, so isCorrect is false; at 115 the guess
        // reads TENT.
        slider.setProgress(5);
        assertFalse(example.toolFragment.isCorrect());
        slider.setProgress(115);
        assertEquals("TENT", example.toolFragment.getGuess());

        // Leaving the page is what stores the result, so the entry for 0-1-01 is read only after
        // shown(a); reopening then finds the tool already correct.
        a.onBackPressed();
        shown(a);
        assertEquals(100f, saved(a, "0-1-01").getPercentage(), 0);
        assertEquals("TENT", saved(a, "0-1-01").getUserData());
        example = (ClueExampleFragment) tap(a, "Try a hidden word");
        assertTrue(example.toolFragment.isCorrect());
    }

    /** A clue example of a type that has no tool here opens and closes, saving nothing. */
    @Test
    public void exampleWithNoToolOpensAndCloses() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        // progressNodes is static and shared by every test in the run, so the type changed here is
        // put back in the finally block whatever the assertions do.
        ClueTypeExample charade = LearnCrosswordActivity.progressNodes.get("0-1-01").clueTypeExample;
        charade.type = ClueTypes.CHARADE;
        try {
            tap(a, "Hidden words");
            assertNull(((ClueExampleFragment) tap(a, "Try a hidden word")).toolFragment);
            a.onBackPressed();
            shown(a);
            assertEquals(0f, saved(a, "0-1-01").getPercentage(), 0);
        } finally {
            charade.type = ClueTypes.HIDDEN;
        }
    }

    @Test
    public void anagramTilesDragShuffleAndReveal() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        tap(a, "Anagrams");
        ClueExampleFragment example = (ClueExampleFragment) tap(a, "Try an anagram");
        AnagramFragment anagram = (AnagramFragment) example.toolFragment;
        View root = anagram.getView();
        TileView d = null;
        for (TileView tile : anagram.tiles) if (tile.getGuess().equals("D")) d = tile;
        Rect slot = anagram.board.tiles.get(0).getTileBounds();
        // The tile's y is offset by tileLayout's y because the tile sits inside that layout; the
        // drop point is 2 px inside the first board slot.
        touch(root, MotionEvent.ACTION_DOWN, d.getX() + 1, anagram.tileLayout.getY() + d.getY() + 1);
        touch(root, MotionEvent.ACTION_MOVE, slot.left + 2, slot.top + 2);
        touch(root, MotionEvent.ACTION_UP, slot.left + 2, slot.top + 2);
        // The D fills the first of nine slots and the other eight stay blank, so the guess is D
        // followed by eight spaces.
        assertEquals("D        ", anagram.getGuess());
        assertFalse(anagram.isCorrect());

        root.findViewById(R.id.shuffleButton).performClick();
        root.findViewById(R.id.revealButton).performClick();
        assertEquals("DORMITORY", anagram.getGuess());
        a.onBackPressed();
        shown(a);
        assertEquals(100f, saved(a, "0-2-01").getPercentage(), 0);
    }

    @Test
    public void sandwichExampleSlidesOneResultIntoTheOther() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        tap(a, "Anagrams");
        ClueExampleFragment example = (ClueExampleFragment) tap(a, "Try a sandwich");
        View tool = example.toolFragment.getView();
        SeekBar slider = tool.findViewById(R.id.slider);
        pick(tool.findViewById(R.id.ingredient1), R.id.ingredientResultDropdown, "ARE");
        // The slider stays invisible until both ingredients have a result; once ARE and CD are
        // picked it appears, and the guess starts as the plain join ARECD.
        assertEquals(View.INVISIBLE, slider.getVisibility());
        pick(tool.findViewById(R.id.ingredient2), R.id.ingredientResultDropdown, "CD");
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals("ARECD", example.toolFragment.getGuess());
        // At progress 15, ARE sits between C and D, giving CARED; the saved user data lists both
        // picks and the guess, comma separated.
        slider.setProgress(15);
        assertEquals("CARED", example.toolFragment.getGuess());
        a.onBackPressed();
        shown(a);
        assertEquals(100f, saved(a, "0-2-03").getPercentage(), 0);
        assertEquals("ARE,CD,CARED", saved(a, "0-2-03").getUserData());
    }

    /** Opens a chapter 3 breakdown, as its page row does, and picks the ingredient's input. */
    static WordplayFragment wordplay(LearnCrosswordActivity a, String key, String input, String type) throws Exception {
        a.showContent(ContentType.PAGE, key, false);
        View page = shown(a).getView();
        // An empty connector: wrong where the clue has one, right where it has none.
        pick(page, R.id.connectorDropdown, "(none)");
        pick(page.findViewById(R.id.ingredientView1), R.id.ingredientInputDropdown, input);
        WordplayFragment wordplay = (WordplayFragment) tap(a, a.getString(R.string.pick_wordplay));
        pick(wordplay.getView(), R.id.wordplayDropdown, "Anagram");
        // Anagram is picked first and leaves the tool container invisible, so it is the later
        // switch to the wanted type that shows the tool.
        assertEquals(View.INVISIBLE, wordplay.getView().findViewById(R.id.tool_fragment_container).getVisibility());
        pick(wordplay.getView(), R.id.wordplayDropdown, type);
        shown(a);
        assertEquals(View.VISIBLE, wordplay.getView().findViewById(R.id.tool_fragment_container).getVisibility());
        return wordplay;
    }

    @Test
    public void deletionReversalAndSandwichWordplayTools() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        // Marks the app paid before any of the chapter 3 pages below are opened.
        a.setPaid(true, true);

        DeletionToolFragment deletion = (DeletionToolFragment) wordplay(a, "3-1-02", "beast", "Deletion").toolFragment;
        AnswerView tiles = deletion.getView().findViewById(R.id.answerTiles);
        Rect second = tiles.tiles.get(1).getTileBounds();
        // Tapping a tile marks that letter deleted, shown as a dot: tapping the second letter of
        // beast gives B.AST, which is wrong and saves 0 percent.
        touch(tiles, MotionEvent.ACTION_DOWN, second.centerX(), second.centerY());
        assertEquals("B.AST", deletion.getGuess());
        assertEquals(0f, saved(a, "3-1-02").getPercentage(), 0);
        // A second tap on the same tile undoes it; deleting the first letter instead makes the
        // guess right and saves the page at 100 percent.
        touch(tiles, MotionEvent.ACTION_DOWN, second.centerX(), second.centerY());
        Rect first = tiles.tiles.get(0).getTileBounds();
        touch(tiles, MotionEvent.ACTION_DOWN, first.centerX(), first.centerY());
        assertTrue(deletion.isCorrect());
        assertEquals(100f, saved(a, "3-1-02").getPercentage(), 0);

        WordplayFragment reversal = wordplay(a, "3-1-03", "pots", "Reversal");
        // With pots as input the reversal tool needs no action: its guess is STOP at once and the
        // page is saved as solved.
        assertEquals("STOP", reversal.toolFragment.getGuess());
        assertEquals("\"coming back\" is a reversal indicator.",
                ((TextView) reversal.toolFragment.getView().findViewById(R.id.hintText)).getText().toString());
        assertEquals(100f, saved(a, "3-1-03").getPercentage(), 0);
        // The saved user data begins with two empty fields, followed by (none), pots, STOP and
        // Reversal in the order they were set.
        assertTrue(saved(a, "3-1-03").getUserData().startsWith(",,(none),pots,STOP,Reversal"));

        // The sandwich's wordplay slides the first result into the second.
        a.showContent(ContentType.PAGE, "3-1-01", false);
        View page = shown(a).getView();
        pick(page.findViewById(R.id.ingredientView1), R.id.ingredientInputDropdown, "listener");
        pick(page.findViewById(R.id.ingredientView1), R.id.ingredientResultDropdown, "EAR");
        pick(page.findViewById(R.id.ingredientView2), R.id.ingredientInputDropdown, "height");
        pick(page.findViewById(R.id.ingredientView2), R.id.ingredientResultDropdown, "HT");
        WordplayFragment sandwich = (WordplayFragment) tap(a, a.getString(R.string.pick_wordplay));
        pick(sandwich.getView(), R.id.wordplayDropdown, "Sandwich");
        SeekBar slider = sandwich.toolFragment.getView().findViewById(R.id.slider);
        // Progress 15 slides EAR into HT to give HEART, which solves page 3-1-01.
        slider.setProgress(15);
        assertEquals("HEART", sandwich.toolFragment.getGuess());
        assertEquals(100f, saved(a, "3-1-01").getPercentage(), 0);
    }
}
