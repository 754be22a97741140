/*
 * Plays puzzle 1 of the Anagrams section through the whole app. It opens the page by tapping list
 * rows, types with both the on-screen SmallKeyboard and hardware key events, taps grid cells,
 * picks clues from the list and runs the Check menu item. Results are read from
 * CrosswordActivity's static puzzle, clueView, keyboard and grid. Every tap is followed by
 * AppRun.idle or settle so that posted work runs before the next step. One test leaves and
 * restarts the app to show that the grid and progress survive.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.AppRun;
import com.fenvidex.learn.cryptic.crosswords.LearnCrosswordActivity;
import com.fenvidex.learn.cryptic.crosswords.R;
import com.fenvidex.learn.cryptic.crosswords.SectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The crossword: a puzzle page reached from the start; type, check, leave, come back, solve. */
@RunWith(RobolectricTestRunner.class)
public class CrosswordJobTest {

    @Test
    public void solveThePuzzleAcrossALeaveAndReturn() throws Exception {
        LearnCrosswordActivity activity = openPuzzle1(AppRun.start().get());
        assertEquals("Pet seen in Pacific atoll (3)", CrosswordActivity.clueView.getText().toString());

        for (char key : "CAT".toCharArray()) {
            softKey(key);
        }
        type(activity, "ARX"); // the word's last letter moves on to 5 across
        // The grid serializes row by row with a dot for each empty cell: CAT on the top row, ARX
        // in the middle and an empty bottom row.
        assertEquals("CATARX...", CrosswordActivity.puzzle.serializeGrid());

        AlertDialog result = check(activity);
        assertEquals("You have solved one clue. \n2 of your answers are wrong.",
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        // The positive button shows while the puzzle is unsolved; once the puzzle is solved it is
        // gone.
        assertEquals(View.VISIBLE, result.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        activity.onBackPressed();
        AppRun.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SectionFragment);

        // After the restart, the saved progress for 0-2-05 is 5 right cells out of 9, about 55.6
        // percent.
        activity = openPuzzle1(AppRun.restart().get());
        assertEquals("CATARX...", CrosswordActivity.puzzle.serializeGrid());
        assertEquals(100f / 9 * 5, activity.progressByKey.get("0-2-05").getPercentage(), 0.01f);

        // Taps column 2, row 1, which holds the X, so the next letters overwrite it and then carry
        // on into the bottom row.
        touch(2, 1);
        type(activity, "ETEN");
        assertEquals("CATARETEN", CrosswordActivity.puzzle.serializeGrid());
        assertEquals(4, CrosswordActivity.puzzle.playState); // solved: the celebration runs at 0, 1 and 2 s
        // Advancing the looper three seconds lets every celebration step finish before the check
        // dialog opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, check(activity).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(activity.getString(R.string.puzzle_complete_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The clue list under the keyboard: a row picks its clue, a heading picks nothing. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pickCluesFromTheList() throws Exception {
        ListView list = (ListView) openPuzzle1(AppRun.start().get()).findViewById(R.id.clueList);
        assertTrue(list.getLastVisiblePosition() >= 2); // a few rows show on a phone screen
        String[] picks = {"2:4. ACROSS", "6:2. DOWN", "4:2. DOWN"}; // the last is the Down heading
        for (String pick : picks) {
            // The first character of each pick is the adapter position and the text after the
            // colon is the expected clue; position 4 is a heading, so the clue stays the 2 down
            // picked just before it.
            int position = Integer.parseInt(pick.substring(0, 1));
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            AppRun.idle();
            Clue clue = CrosswordActivity.puzzle.getCurrentClue();
            assertEquals(pick.substring(2), clue.number + ". " + clue.direction);
            assertEquals(clue.text, CrosswordActivity.clueView.getText().toString());
        }
    }

    /** With the dim-filled-clues setting on, a clue whose word is filled in shows grey. */
    @Test
    public void dimFilledCluesSettingGreysAFilledClue() throws Exception {
        // The preference is written before AppRun.start, so the app sees it when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_dimFilledClues", true).commit();
        LearnCrosswordActivity activity = openPuzzle1(AppRun.start().get());
        for (char key : "CAT".toCharArray()) {
            softKey(key);
        }
        ListView list = (ListView) activity.findViewById(R.id.clueList);
        // Typing CAT filled 1 across, so picking its row shows that clue in grey.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // 1 across
        AppRun.idle();
        assertEquals("Pet seen in Pacific atoll (3)", CrosswordActivity.clueView.getText().toString());
        assertEquals(Color.GRAY, CrosswordActivity.clueView.getCurrentTextColor());
    }

    private static LearnCrosswordActivity openPuzzle1(LearnCrosswordActivity activity) throws Exception {
        tapRow(activity, R.id.chapterList, R.id.chapterSectionButton, "Anagrams");
        tapRow(activity, R.id.sectionList, R.id.btn, "Puzzle 1");
        return activity;
    }

    /**
     * Builds each row from the adapter rather than from the on-screen children, so off-screen rows
     * can still be found; a label that no row has fails the test.
     */
    private static void tapRow(LearnCrosswordActivity activity, int listId, int buttonId, String text) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Button button = (Button) adapter.getView(i, null, list).findViewById(buttonId);
            if (text.equals(button.getText().toString())) {
                button.performClick();
                AppRun.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void type(LearnCrosswordActivity activity, String letters) {
        for (char letter : letters.toCharArray()) {
            // keyCodeFromString maps "KEYCODE_" plus the letter to that key's code, so only names
            // Android knows will work.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + letter);
            activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    private static void softKey(int code) {
        SmallKeyboard keyboard = CrosswordActivity.keyboard;
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // Key x and y are measured inside the keyboard's padding, so the padding is added
                // to reach the key's centre.
                press(keyboard, key.x + key.width / 2 + keyboard.getPaddingLeft(), key.y + key.height / 2 + keyboard.getPaddingTop());
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private static void touch(int x, int y) {
        CrosswordView grid = CrosswordActivity.grid;
        int[] at = new int[2];
        grid.getLocationOnScreen(at);
        int size = grid.cellSize;
        // The grid is centred in its view. For example, with 60 px cells on this 3-wide puzzle the
        // side is 180 px, and the tap point is the screen location plus half the spare space plus
        // the cell's centre.
        int side = size * CrosswordActivity.puzzle.width;
        press(grid, at[0] + (grid.getWidth() - side) / 2 + x * size + size / 2,
                at[1] + (grid.getHeight() - side) / 2 + y * size + size / 2);
    }

    private static void press(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 40 ms after the down; idling afterwards runs whatever the touch
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    private static AlertDialog check(LearnCrosswordActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_top);
        // Runs the toolbar's Check item as a menu selection and returns the newest dialog, which
        // the test expects that item to open.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, toolbar.getMenu().findItem(R.id.action_check));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
