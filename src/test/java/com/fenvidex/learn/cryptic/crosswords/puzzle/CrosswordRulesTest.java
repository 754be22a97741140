/*
 * Checks the crossword's rules without the activity. open and openWide load a puzzle, restore a
 * saved grid string and build a bare CrosswordView, setting the static CrosswordActivity.puzzle
 * and clueView that the view and puzzle read. Tests drive the grid by keys, touches and direct
 * calls. They read the cursor as x,y plus a for across or d for down, and the grid as row-major
 * letters with dots for empty cells and blocks. The playState values seen are 2 when empty, 3 when
 * partly filled and 4 when solved.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.LearnCrosswordActivity;
import com.fenvidex.learn.cryptic.crosswords.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The rules the crossword rests on, on the pack's two puzzles: 0 is the 3x3 square CAT/ARE/TEN; 1 is
 * 5x5 with PASTA/ASIDE/EVENS across in rows 0, 2, 4 and PLANE/SHINE/AREAS down in columns 0, 2, 4.
 * The pack has no puzzle wider than it is high, so openWide reads one built here.
 */
@RunWith(RobolectricTestRunner.class)
public class CrosswordRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CrosswordView grid;
    private CrosswordPuzzle puzzle;

    /** As the puzzle page sets it up, without the page around it. */
    private void open(int index, String saved) {
        // Clearing puzzlesByPack makes getPuzzles read the pack again instead of returning puzzle
        // objects an earlier open already changed.
        PuzzleLoader.puzzlesByPack.clear();
        show(PuzzleLoader.getPuzzles(context, 0).get(index), saved);
    }

    /**
     * A puzzle 4 wide and 3 high, read as the pack's puzzles are: BATS and DONE across in rows 0
     * and 2, BED and SUE down in columns 0 and 3, blocks at 1,1 and 2,1.
     */
    private void openWide(String saved) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        CrosswordPuzzle wide = new CrosswordPuzzle(context);
        // Ints are written with writeInt and strings with writeUTF after passing through the
        // puzzle's rot13, and a final false ends the stream. The grid string lists the 12 cells
        // row by row with dots for blocks.
        Object[] stream = {4, 3, "BATSE..UDONE", 4, 2, 1, "Hits (4)", "BATS", 3, "Over (4)", "DONE",
                -2, 1, "Cot (3)", "BED", 2, "Take to court (3)", "SUE"};
        for (Object item : stream) {
            if (item instanceof Integer) {
                out.writeInt((Integer) item);
            } else {
                out.writeUTF(wide.rot13((String) item));
            }
        }
        out.writeBoolean(false);
        wide.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), false);
        show(wide, saved);
    }

    private void show(CrosswordPuzzle shown, String saved) {
        puzzle = shown;
        puzzle.initialize();
        puzzle.restoreGrid(saved);
        CrosswordActivity.puzzle = puzzle;
        CrosswordActivity.clueView = new TextView(context);
        grid = new CrosswordView(context, null);
        // The listener does nothing; the tests read clueView and the puzzle directly.
        grid.setGridListener((position, number, across) -> { });
        grid.setPuzzleId(puzzle.puzzleIndex);
    }

    @Before
    public void defaults() {
        // These settings are static and outlive a test, so each test starts with jumping on and
        // stationary keys, hints and grey clues off.
        LearnCrosswordActivity.jumpToNextClue = LearnCrosswordActivity.jumpFilledCells = true;
        LearnCrosswordActivity.stationaryDelete = LearnCrosswordActivity.stationarySpace = false;
        LearnCrosswordActivity.hints = CrosswordActivity.greyCompletedClues = false;
    }

    private String key(int... codes) {
        for (int code : codes) {
            grid.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        return cursor();
    }

    private String type(String letters) {
        for (char letter : letters.toCharArray()) {
            key(KeyEvent.keyCodeFromString("KEYCODE_" + letter));
        }
        return cursor();
    }

    private String cursor() {
        // cursorRow prints first and changes with left and right moves, so the string reads x,y
        // followed by the mode.
        return puzzle.cursorRow + "," + puzzle.cursorCol + (puzzle.controller.acrossMode ? "a" : "d");
    }

    @Test
    public void numberingAndTheCellToClueMap() {
        open(1, "");
        assertEquals("0,0a", cursor());
        assertTrue(puzzle.isCrossing());
        // getCellNumber takes x then y: column 0 of row 2 starts 4 across, ASIDE, while column 1
        // of that row starts nothing and gives null.
        assertEquals("4", puzzle.getCellNumber(0, 2));
        assertEquals(null, puzzle.getCellNumber(1, 2));
        // across index, down index: a block has neither, a crossing both
        int[][] expected = {{-1, -1}, {0, -1}, {-1, 1}, {1, 1}, {2, 2}};
        // cellClueIndices is indexed [x][y]: the cell at x 1, y 0 lies in across clue 0 only, and
        // the cell at x 2, y 2 lies in both ASIDE and SHINE, so it has index 1 for each.
        int[][] cells = {{1, 1}, {1, 0}, {2, 1}, {2, 2}, {4, 4}};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(expected[i][0], puzzle.cellClueIndices[cells[i][0]][cells[i][1]][0]);
            assertEquals(expected[i][1], puzzle.cellClueIndices[cells[i][0]][cells[i][1]][1]);
        }
        assertEquals(0, puzzle.findAcrossStart(3, 2, 1));
        puzzle.cursorRow = 4;
        puzzle.cursorCol = 3;
        // x 4, y 3 lies only in AREAS, so selecting the clue with across mode still on shows down
        // clue 3.
        puzzle.controller.acrossMode = true; // a down-only cell
        grid.selectCurrentClue();
        assertEquals("Regions in bare aspects (5)", CrosswordActivity.clueView.getText().toString());
        assertEquals("3", puzzle.getCurrentClue().number);
    }

    @Test
    public void arrowsMoveOnTheirAxisAndSkipBlocks() {
        open(1, "");
        assertEquals("1,0a", key(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("1,2a", key(KeyEvent.KEYCODE_DPAD_DOWN)); // over the block at 1,1
        assertEquals("1,0a", key(KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("0,0a", key(KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("0,0d", key(KeyEvent.KEYCODE_DPAD_DOWN)); // a crossing turns first
        assertEquals("0,1d", key(KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("0,0a", key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT));

        // Next and previous clue run across then down, and wrap.
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            grid.selectNextClue();
            order.append(puzzle.getCurrentClue().number).append(puzzle.controller.acrossMode ? "a " : "d ");
        }
        // Starting from 1 across, the sixth step wraps back to 1 across; stepping back from there
        // lands on 3 down's first cell, x 4, y 0.
        assertEquals("4a 5a 1d 2d 3d 1a ", order.toString());
        grid.selectPreviousClue();
        assertEquals("4,0d", cursor());
    }

    @Test
    public void pinchAndZoomButtonsStayWithinTheScaleLimits() {
        open(1, "");
        grid.layout(0, 0, 300, 300);
        // Five columns fill 300 px at 60 px each; spreading the pointers from 100 to 150 px scales
        // the grid by 1.5, giving 90.
        assertEquals(60, grid.cellSize);
        pinch(MotionEvent.ACTION_POINTER_DOWN, 100);
        pinch(MotionEvent.ACTION_MOVE, 150);
        assertEquals(90, grid.cellSize);
        pinch(MotionEvent.ACTION_MOVE, 1000); // past the largest scale: ignored
        assertEquals(90, grid.cellSize);
        for (int i = 0; i < 5; i++) {
            grid.onZoom(true);
        }
        // Five zoom-in presses reach 240, four times the fitted size, and five zoom-out presses
        // return to the fitted 60.
        assertEquals(240, grid.cellSize);
        for (int i = 0; i < 5; i++) {
            grid.onZoom(false);
        }
        assertEquals(60, grid.cellSize);
    }

    private void pinch(int action, int spread) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        // Both pointers sit on the diagonal, centred on 150 and spread px apart on each axis; the
        // action carries pointer index 1, so it refers to the second pointer.
        at[0].x = at[0].y = 150 - spread / 2;
        at[1].x = at[1].y = 150 + spread / 2;
        grid.onTouchEvent(MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void typingJumpsAsTheSettingsSay() {
        open(1, "..S......................");
        assertEquals("3,0a", type("PA")); // over the filled S
        LearnCrosswordActivity.jumpFilledCells = false;
        open(1, "..S......................");
        // With jumpFilledCells off, the cursor stops on the filled S at x 2; typing STA from there
        // completes PASTA, and its last letter moves the cursor to 4 across at x 0, y 2.
        assertEquals("2,0a", type("PA"));
        assertEquals("0,2a", type("STA")); // the word's last letter goes on to the next clue
        LearnCrosswordActivity.jumpToNextClue = false;
        open(1, "");
        // With jumpToNextClue off, the cursor stays on the word's last cell, so the sixth letter S
        // overwrites the A and the word reads PASTS.
        assertEquals("4,0a", type("PASTAS"));
        assertEquals("PASTS", new String(puzzle.clues.get(1).getLetters()));
    }

    @Test
    public void deleteAndSpaceAsTheSettingsSay() {
        LearnCrosswordActivity.jumpFilledCells = false;
        open(1, "PAS......................");
        SmallKeyboard keyboard = new SmallKeyboard(context, grid, null);
        // setPosition followed by restoreCursor puts the cursor on the filled S at x 2, y 0.
        puzzle.controller.setPosition(2, 0);
        puzzle.restoreCursor();
        keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("1,0a", cursor());
        key(KeyEvent.KEYCODE_DEL);
        assertEquals("0,0a", cursor());
        // After the two deletes only the P of PAS remains; cells 1 and 2 now serialize as a dot
        // and a space.
        assertEquals("P. ...", puzzle.serializeGrid().substring(0, 6));
        keyboard.onKey(' ', null);
        assertEquals("1,0a", cursor());
        LearnCrosswordActivity.stationaryDelete = LearnCrosswordActivity.stationarySpace = true;
        keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        key(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_SPACE);
        keyboard.onKey(' ', null);
        // With both stationary settings on, deletes and spaces leave the cursor at x 1, and the
        // first two cells end as spaces.
        assertEquals("1,0a", cursor());
        assertEquals("  ", puzzle.serializeGrid().substring(0, 2));
    }

    @Test
    public void checkAccuracyHintsAndExplanation() {
        open(0, "CATARX...");
        // In the CAT/ARE/TEN grid, CATARX gets 1 across right, while both words through the X hold
        // a wrong letter; 5 of the 9 cells are right, so accuracy is 100/9*5, about 55.56.
        assertEquals("You have solved one clue. \n2 of your answers are wrong.",
                puzzle.checkGrid(context, R.string.puzzle_complete_message));
        assertEquals(3, puzzle.playState);
        assertEquals(100f / 9 * 5, puzzle.getAccuracy(), 0.001f);
        assertEquals(0, errorCells());
        // Error cells are drawn only with hints on; the X is the one cell drawn in the error
        // colour.
        LearnCrosswordActivity.hints = true;
        assertEquals(1, errorCells());
        grid.selectCurrentClue(); // 1 across, filled
        assertEquals(Color.WHITE, CrosswordActivity.clueView.getCurrentTextColor());
        CrosswordActivity.greyCompletedClues = true;
        grid.selectCurrentClue();
        assertEquals(Color.GRAY, CrosswordActivity.clueView.getCurrentTextColor());

        LearnCrosswordActivity.loadData(context);
        assertEquals("<b>ARE</b> is hidden in squ<b>ARE</b>.", puzzle.getExplanation(true, 2, 1));

        puzzle.restoreGrid("CATARETEN");
        // solveCount is static and may already be nonzero from earlier tests, so it is read first
        // and compared by difference.
        int solved = CrosswordPuzzle.solveCount;
        assertEquals(context.getString(R.string.puzzle_complete_message),
                puzzle.checkGrid(context, R.string.puzzle_complete_message));
        assertEquals(4, puzzle.playState);
        assertEquals(solved + 1, CrosswordPuzzle.solveCount);
        assertEquals(100f, puzzle.getAccuracy(), 0f);
    }

    private int errorCells() {
        Canvas canvas = new Canvas();
        grid.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        int count = 0;
        // Counts the rects the shadow canvas recorded in the error-cell colour, one per error cell
        // as drawn here.
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            if (drawn.getDrawnRect(i).paint.getColor() == context.getResources().getColor(R.color.clueInputErrorCell)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void revealSaveRestoreAndClear() {
        open(1, "");
        puzzle.revealLetter(false, 2, 2);
        puzzle.revealWord(true, 3, 0);
        assertEquals("PASTA.......I............", puzzle.serializeGrid());
        assertEquals(3, puzzle.playState);
        puzzle.revealAll();
        assertTrue(puzzle.isSolved());
        String saved = puzzle.serializeGrid();
        assertEquals("PASTAL.H.RASIDEN.N.AEVENS", saved);

        open(1, saved);
        assertEquals(saved, puzzle.serializeGrid());
        assertEquals(4, puzzle.playState);
        // The X in place of A leaves the restored grid partly filled and unsolved.
        open(1, "PASTX.......I............");
        assertEquals(3, puzzle.playState);
        assertFalse(puzzle.isSolved());
        puzzle.clearGrid();
        assertEquals(".........................", puzzle.serializeGrid());
        assertEquals(2, puzzle.playState);
    }

    /** A cell the player cleared to a space is not a right answer when the grid comes back. */
    @Test
    public void aClearedCellLeavesTheRestoredPuzzleUnsolved() {
        open(0, "CATA ETEN");
        // The space sits where E belongs, so the restored grid counts as only partly filled.
        assertEquals(3, puzzle.playState);
        assertFalse(puzzle.isSolved());
    }

    /** On the 4 x 3 puzzle: numbers, clue starts, state, saving, clue letters and clearing. */
    @Test
    public void aNonSquarePuzzleKeepsItsCellsApart() throws IOException {
        openWide("BATSE..UDONE");
        // x 3, y 0 starts SUE, numbered 2, and x 0, y 2 starts DONE, numbered 3; the second across
        // clue starts at y 2 and the second down clue at x 3.
        assertEquals("2", puzzle.getCellNumber(3, 0));
        assertEquals("3", puzzle.getCellNumber(0, 2));
        assertEquals(2, puzzle.getAcrossStartY(1));
        assertEquals(3, puzzle.getDownStartX(1));
        assertEquals(4, puzzle.playState);
        assertTrue(puzzle.isSolved());
        assertEquals(100f, puzzle.getAccuracy(), 0f);
        assertEquals("BATSE..UDONE", puzzle.serializeGrid());
        // clues holds DONE at index 2 and SUE at index 5, the same positions the clue list gives
        // them, where a heading row comes before each direction.
        assertEquals("DONE", new String(puzzle.clues.get(2).getLetters()));
        assertEquals("SUE", new String(puzzle.clues.get(5).getLetters()));
        puzzle.clearGrid();
        assertEquals("............", puzzle.serializeGrid());
    }

    /** The 4 x 3 grid in a 400 px square view: 100 px cells, 300 px high, centred at y 50. */
    @Test
    public void aNonSquareGridIsDrawnAndTouchedWhereItsCellsAre() throws IOException {
        openWide("");
        grid.layout(0, 0, 400, 400);
        Canvas canvas = new Canvas();
        grid.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        ShadowCanvas.RectPaintHistoryEvent background = drawn.getDrawnRect(0);
        // The first rect drawn is the grid background, so its top and bottom show the 300 px grid
        // centred vertically in the 400 px view.
        assertEquals(50f, background.top, 0f);
        assertEquals(350f, background.bottom, 0f);
        int blocks = 0;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            if (drawn.getDrawnRect(i).paint.getColor() == context.getResources().getColor(R.color.gridUnusedCells)) {
                blocks++;
            }
        }
        // Only the two blocks, at x 1 and x 2 on row 1, are drawn in the unused-cell colour.
        assertEquals(2, blocks);

        // x 350 falls in column 3 and y 200 is 150 px into the grid, which is row 1; that cell
        // lies only in SUE, so the cursor lands there in down mode.
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 350, 200, 0)); // 3,1
        assertEquals("3,1d", cursor());
    }
}
