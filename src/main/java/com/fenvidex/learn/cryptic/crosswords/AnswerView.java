/*
 * Shows a word as a row of letter tiles, one per answer character, and keeps the player's guess as
 * a string that the edit methods redraw into those tiles. setupTiles or loadAnswer builds the
 * tiles, and layoutTiles sizes them once the width is known. After that, typeLetter,
 * deleteBackward and setGuess write into guess while selectedIndex tracks the cursor tile. In
 * deletion mode tiles are toggled as removed, and the letters that remain are checked against
 * deleteAnswer instead of the full answer. The soft keyboard is driven through an input connection
 * and a flag that tracks whether it is up.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.content.Context;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * This view displays answer tiles, and allows the user to delete tiles by selecting them,
 * and also provides support for editing these tiles using an InputConnection
 */
public class AnswerView extends LinearLayout {
    private static final String TAG = AnswerView.class.getSimpleName();
    SpannableStringBuilder spannableText;
    // The solution
    private String answer = "";
    /**
     * Letters that should remain once the deleted tiles are removed; when null or empty, isSolved
     * compares the whole guess with answer instead.
     */
    private String deleteAnswer = "";
    // The letters inputted into the tiles
    private String guess = "";
    // Tiles and their shadow layouts
    public ArrayList<RelativeLayout> layouts = new ArrayList<>();
    public ArrayList<TileView> tiles = new ArrayList<>();
    /**
     * Width and height in pixels of each tile, set by layoutTiles from this view's current width.
     */
    int tileSize;
    private boolean hideLetter = false;
    // The currently selected tile
    private int selectedIndex = 0;
    // Check the whole word at once rather than tile by tile
    private boolean immediateCheck = false;
    /**
     * Set only through setupTiles, and loadAnswer passes false; onCheckIsTextEditor reports it so
     * the soft keyboard can target this view.
     */
    boolean editable = false;
    OnResultChangedListener selectionListener;
    /**
     * Tracks the soft keyboard so showKeyboard does not toggle it off again.
     */
    boolean softInputShown = false;

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the deletion target before building the tiles; tiles loaded this way are never
     * editable, and deleteAnswer then drives isSolved and toggleTileDeleted.
     */
    public void loadAnswer(Context context, String answer, String deleteAnswer, boolean hideLetter, boolean immediateCheck) {
        this.deleteAnswer = deleteAnswer;
        setupTiles(context, answer, hideLetter, immediateCheck, false);
    }

    public void setSelectionListener(OnResultChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    // Create tile views for the answer
    public void setupTiles(Context context, String answer, boolean hideLetter, boolean immediateCheck, boolean editable) {
        // Nothing is cleared here: the tile lists and child views grow on each call. Focus is
        // taken, also in touch mode, so key events and the input connection reach this view.
        this.editable = editable;
        spannableText = new SpannableStringBuilder();
        setFocusableInTouchMode(true);
        setFocusable(true);
        this.requestFocus();

        this.answer = answer;
        this.hideLetter = hideLetter;
        this.immediateCheck = immediateCheck;

        for (int i = 0; i < answer.length(); i++) {
            // Inflated without a parent, so the layout params come from addView below; layoutTiles
            // relies on them being LinearLayout.LayoutParams.
            RelativeLayout tileAndShadow = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tile_and_shadow_layout, null, false);
            layouts.add(tileAndShadow);
            TileView tileView = tileAndShadow.findViewById(R.id.tile);
            tileView.hidden = hideLetter;
            View green = tileAndShadow.findViewById(R.id.tileShadowGreen);
            View red = tileAndShadow.findViewById(R.id.tileShadowRed);
            // The tile keeps references to its two shadow views so it can show right or wrong
            // feedback.
            tileView.setGreenShadow(green);
            tileView.setRedShadow(red);
            tileView.setAnswer(answer.charAt(i));

            // Sometimes we need to render a space
            if (tileView.getAnswer().equalsIgnoreCase(" ")) {
                // INVISIBLE rather than GONE keeps the slot, so the gap between words stays one
                // tile wide.
                tileView.setVisibility(INVISIBLE);
            }

            tiles.add(tileView);
            addView(tileAndShadow);
        }
    }

    /**
     * Must run after this view has been measured, because it divides getWidth(). Example: at a
     * width of 800, a 5-letter answer uses length 8, giving 100px square tiles in 120px-high
     * slots; a 10-letter answer gives 80px tiles.
     */
    public void layoutTiles() {
        // Layout the appropriate tile size for this word length

        int length = answer.length();
        if (answer.length() < 8) {
            // don't stretch out the tiles for short words
            length = 8;
        }

        tileSize = getWidth() / length;

        for (int i = 0; i < layouts.size(); i++) {
            RelativeLayout layout = layouts.get(i);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layout.getLayoutParams();
            p.width = tileSize;

            // pad the height so we have room for the tile shadows
            p.height = tileSize + 20;
            layout.setLayoutParams(p);

            View tile = layout.findViewById(R.id.tile);
            p = (LinearLayout.LayoutParams) layout.getLayoutParams();
            ViewGroup.LayoutParams tileParams = tile.getLayoutParams();
            tileParams.width = tileSize;
            tileParams.height = tileSize;

            tile.setLayoutParams(tileParams);
        }
    }

    // Render the word given by "guess" using current tile.hidden value
    private void updateTiles() {
        // With immediateCheck, one case-insensitive result for the whole word is used for every
        // filled tile, so no tile shows correct until the full word matches.
        boolean solutionFound = immediateCheck && guess != null && answer.equalsIgnoreCase(guess);

        for (int i = 0; i < answer.length(); i++) {
            TileView tileView = tiles.get(i);
            if (guess.length() > i) {
                // Otherwise each tile is judged by an exact character comparison at its own
                // position. Example: answer CAT and guess CAR mark C and A correct and R wrong;
                // positions beyond the guess show a blank.
                if (!immediateCheck) {
                    // do this on a per-tile basis
                    solutionFound = answer.charAt(i) == guess.charAt(i);
                }
                tileView.showGuess(guess.charAt(i), solutionFound, true, false);
            } else {
                tileView.showGuess(' ', false, true, false);
            }
        }
        // force a repaint incase there is a new shadow showing
        this.invalidate();
    }

    // Render the word given by "guess", checking the letters left after deletions
    protected void updateDeleteState() {
        // Deleted tiles appear as dots and are dropped. Tiles S, T, A, R with T deleted give SAR,
        // which is compared with deleteAnswer, and that one result is applied to every filled
        // tile.
        String guess = getDeleteGuess().replace(".", "");
        boolean solutionFound = guess != null && deleteAnswer.equalsIgnoreCase(guess);

        for (int i = 0; i < answer.length(); i++) {
            TileView tileView = tiles.get(i);
            if (this.guess.length() > i) {
                tileView.showGuess(this.guess.charAt(i), solutionFound, true, false);
            } else {
                tileView.showGuess(' ', false, true, false);
            }
        }
        // force a repaint incase there is a new shadow showing
        this.invalidate();
    }

    public void setGuess(String guess) {
        this.guess = guess;
        updateTiles();
    }

    public void setGuessAndDeletions(String guess, String deletions) {
        this.guess = guess;
        // A deletion mask of the wrong length leaves the new guess stored but redraws nothing. In
        // the mask a dot marks a deleted tile. guess must be at least as long as answer, because
        // each position is read.
        if (deletions == null || deletions.length() != answer.length()) {
            return;
        }
        for (int i = 0; i < answer.length(); i++) {
            TileView tileView = tiles.get(i);
            tileView.selected = false;
            char deleteChar = deletions.charAt(i);
            if (deleteChar == '.') {
                tileView.selected = true;
            }

            if (tileView.selected) {
                tileView.setBackground(getResources().getDrawable(R.drawable.tile_deleted));
            } else {
                tileView.setBackground(getResources().getDrawable(R.drawable.tile_trans));
            }

            // set the normal letters
            tileView.showGuess(guess.charAt(i), false, true, false);
        }
        // Runs after the selected flags are set, since updateDeleteState reads them through
        // getDeleteGuess.
        updateDeleteState();
    }

    // Read the letters displayed in the tiles into a string (this becomes the 'guess')
    public void readGuessFromTiles() {
        // Overwrites the stored guess with what each tile currently shows, one tile per answer
        // character, deleted tiles included.
        StringBuilder guess = new StringBuilder();
        for (int i = 0; i < answer.length(); i++) {
            TileView tileView = tiles.get(i);
            guess.append(tileView.getGuess());
        }
        this.guess = guess.toString();
    }

    /**
     * Same walk as readGuessFromTiles, except that a tile marked deleted through its selected flag
     * contributes a dot, so the result stays as long as answer.
     */
    public String getDeleteGuess() {
        StringBuilder guess = new StringBuilder();
        for (int i = 0; i < answer.length(); i++) {
            TileView tileView = tiles.get(i);
            if (!tileView.selected) {
                guess.append(tileView.getGuess());
            } else {
                guess.append(".");
            }
        }
        return guess.toString();
    }

    public boolean isSolved() {
        // An empty guess is never solved. Without a deleteAnswer, the full guess must equal answer
        // ignoring case; with one, only the letters left after removing the deleted tiles count.
        if (guess == null || guess.equals("")) {
            return false;
        }

        if (deleteAnswer == null || deleteAnswer.equalsIgnoreCase("")) {
            if (answer != null) {
                return guess.toUpperCase().equals(answer.toUpperCase());
            }
            else {
                return false;
            }
        } else {
            String deleteGuess = getDeleteGuess().replace(".", "");
            return deleteGuess.equalsIgnoreCase(deleteAnswer);
        }
    }

    public String getGuess() {
        return guess;
    }

    public String getGuessPaddedWithSpaces() {
        // The padded string also replaces the stored guess. Example: with an answer length of 5,
        // guess AB becomes AB followed by three spaces; a guess already that long is returned
        // unchanged.
        int padding = answer.length() - guess.length();
        if (padding > 0) {
            StringBuilder sb = new StringBuilder(guess);
            for (int i = 0; i < padding; i++) {
                sb.append(" ");
            }
            guess = sb.toString();
        }
        return guess;
    }

    public void deleteBackward() {
        // Padding makes selectedIndex a valid position in the array. The current tile is cleared
        // first, then the cursor steps back one, and one more if it lands on a space in answer; at
        // index 0 it stays put.
        char[] v = getGuessPaddedWithSpaces().toCharArray();
        v[selectedIndex] = ' ';

        // move permanent position
        if (selectedIndex > 0) {
            selectedIndex--;
            if (answer.charAt(selectedIndex) == ' ') {
                // don't land on spaces ...
                selectedIndex--;
            }
        }

        // setGuess redraws the tiles, and setSelectedLetter then moves the highlight and notifies
        // the listener.
        setGuess(String.valueOf(v).toUpperCase());
        setSelectedLetter(selectedIndex);
    }

    public void typeLetter(char letter) {
        char[] v = getGuessPaddedWithSpaces().toCharArray();
        // Writes at the cursor, then advances unless on the last tile, skipping one space in
        // answer. Example: answer AB CD with the cursor at 1; typing moves the cursor to 3, past
        // the space at 2.
        v[selectedIndex] = letter;

        // move permanent position

        if (selectedIndex + 1 < answer.length()) {
            selectedIndex++;
            if (this.answer.charAt(selectedIndex) == ' ') {
                // don't land on spaces ...
                selectedIndex++;
            }
        }

        setGuess(String.valueOf(v).toUpperCase());
        setSelectedLetter(selectedIndex);
    }

    // return 0 if the touch wasn't on a tile
    public int getTileIndexAt(MotionEvent ev) {
        // Only the x coordinate is tested, against each tile's bounds with strict inequalities,
        // and the first match wins; a touch exactly on an edge falls through to 0.
        int selectedIndex = 0;
        for (int i = 0; i < answer.length(); i++) {
            TileView tileView = tiles.get(i);
            if (tileView.getTileBounds().left < (int) (ev.getX()) && tileView.getTileBounds().right > (int) (ev.getX())) {
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    public void setSelectedLetter(int selectedLetter) {
        // Every tile's background is reset before the chosen one is highlighted, so exactly one
        // tile looks selected; selectedLetter must be a valid index into tiles. The listener fires
        // on each call, even when the index is unchanged.
        selectedIndex = selectedLetter;

        for (int i = 0; i < answer.length(); i++) {
            TileView tileView = tiles.get(i);
            tileView.setBackground(getResources().getDrawable(R.drawable.tile_trans));
        }

        TileView tileView = tiles.get(selectedIndex);
        tileView.setBackground(getResources().getDrawable(R.drawable.tile_selected));

        if (selectionListener != null) {
            selectionListener.onResultChanged();
        }
    }

    public void resetSelectedBackground() {
        // Clears only the highlight; selectedIndex is kept, so typing continues at the same tile.
        TileView tileView = tiles.get(selectedIndex);
        tileView.setBackground(getResources().getDrawable(R.drawable.tile_trans));
    }

    public void toggleTileDeleted(int tileIndex) {
        // Here the selected flag means deleted. When the remaining letters match deleteAnswer,
        // guess becomes the full answer, and the redraw in updateDeleteState marks the tiles
        // correct.
        TileView tileView = tiles.get(tileIndex);
        if (tileView.selected) {
            // deselect
            tileView.selected = false;
            tileView.setBackground(getResources().getDrawable(R.drawable.tile_trans));
        } else {
            // select
            tileView.selected = true;
            tileView.setBackground(getResources().getDrawable(R.drawable.tile_deleted));
        }

        // did this change solve the case
        String deleteGuess = getDeleteGuess().replace(".", "");
        if (deleteGuess.equalsIgnoreCase(deleteAnswer)) {
            this.guess = answer;
        }

        updateDeleteState();
    }

    public void setHideLetter(boolean hide) {
        hideLetter = hide;
    }

    public void highlightTiles(int startIndex, int length) {
        for (int i = 0; i < answer.length(); i++) {
            TileView tileView = tiles.get(i);
            // The range is half-open: startIndex 2 with length 3 colours tiles 2, 3 and 4 blue and
            // the rest black.
            if (i>=startIndex && i<(startIndex+length)) {
                tileView.setLetterColour(R.color.blue);
            } else {
                tileView.setLetterColour(R.color.black);
            }
        }
        invalidate();
    }

    public void showKeyboard() {
        // The flag guards the call because toggleSoftInput would hide a keyboard that is already
        // showing.
        if (!softInputShown) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT);
            softInputShown = true;
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the view to be attached so that the window token exists; the flag is cleared so
        // the next showKeyboard toggles again.
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        softInputShown = false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // TYPE_NULL asks the keyboard for plain key events rather than composed text; the returned
        // connection is bound to this view.
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new AnswerInputConnection(this, false);
    }

    // Together with onCreateInputConnection, lets this view receive key presses when editable
    @Override
    public boolean onCheckIsTextEditor() {
        if (editable) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Back on key up closes the keyboard before this view handles it, so the flag is reset to
        // keep showKeyboard's toggle in step.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            softInputShown = false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
