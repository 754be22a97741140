/*
 * Shows one crossword. It loads the puzzle named by its section from pack 0, lays out the grid,
 * clue line and clue list, and routes taps, menu actions and the on-screen keyboard to the grid
 * view and the puzzle. The grid, puzzle, keyboard and clue line sit in static fields, so static
 * helpers such as setClueText and hideKeyboard act on the most recently created screen.
 * onCreateView fills those fields, onResume then picks the keyboard and shows or hides it, and
 * onPause saves accuracy and the serialized grid.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.ConfirmDialogFragment;
import com.fenvidex.learn.cryptic.crosswords.LearnCrosswordActivity;
import com.fenvidex.learn.cryptic.crosswords.ProgressFragment;
import com.fenvidex.learn.cryptic.crosswords.R;
import com.fenvidex.learn.cryptic.crosswords.SettingsFragment;
import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the clue list's click listener and the grid's GridListener; its onClueChanged
 * does nothing.
 */
public class CrosswordActivity extends ProgressFragment
        implements AdapterView.OnItemClickListener, GridListener {

    /**
     * Set by updateKeyboardState: true when the system reports a QWERTY keyboard, forced true when
     * keyboardDisabled is set, and forced false when physicalKeyboardIgnored is set.
     */
    public static boolean hardKeyboard;
    /**
     * updateKeyboardState changes this only when a hardware keyboard counts as present (true while
     * it is exposed), or through the disabled and ignored overrides; otherwise it keeps its
     * earlier value.
     */
    public static boolean keyboardHidden;
    /**
     * These setting flags, like keyboardType, are copied from LearnCrosswordActivity each time
     * onCreateView runs.
     */
    public static boolean keyboardDisabled;
    public static boolean physicalKeyboardIgnored;
    public static boolean greyCompletedClues;
    /**
     * Static, so the static helpers reach the current grid; each onCreateView that has a section
     * replaces it.
     */
    public static CrosswordView grid;

    /**
     * Chosen by findKeyboard on each onResume, which then points its keyHandler at the grid.
     */
    public static SmallKeyboard keyboard;
    public static TextView clueView;
    /**
     * Asked to lay out again when the keyboard is shown or hidden; it can be null before a view
     * with a section exists, hence the checks.
     */
    private static LinearLayout gridLayout;
    static boolean unusedFlag;

    public static CrosswordPuzzle puzzle;

    /**
     * Picks the keyboard view in findKeyboard: custom1 and custom2 each have their own view, and
     * any other value uses the first.
     */
    public static String keyboardType = "custom";
    private static boolean revealActive;
    private static boolean revealPending;
    private static final String TAG = "c";

    /**
     * Holds the ten pack entry strings, which the static block below adds in order.
     */
    public static final List<String> packIds = new ArrayList<>();

    public static String allPacksFullKey = "all_packs_full";

    public static String pack1Key = "pack1";
    public static String pack2Key = "pack2";
    public static String pack3Key = "pack3";
    public static String pack4Key = "pack4";
    public static String pack5Key = "pack5";
    public static String pack6Key = "pack6";
    public static String pack7Key = "pack7";
    public static String pack8Key = "pack8";
    public static String pack9Key = "pack9";
    public static String pack10Key = "pack10";
    public static String pack1Entry = "pack1";
    public static String pack2Entry = "pack2";
    public static String pack3Entry = "pack3";
    public static String pack4Entry = "pack4";
    public static String pack5Entry = "pack5";
    public static String pack6Entry = "pack6";
    public static String pack7Entry = "pack7";
    public static String pack8Entry = "pack8";
    public static String pack9Entry = "pack9";
    public static String pack10Entry = "pack10";
    public static boolean checkedFlag = false;
    /**
     * onResume reads this in landscape to choose between hiding and showing the keyboard, and the
     * first onResume in portrait clears it.
     */
    public static boolean keyboardDismissed;

    static {
        packIds.add(pack1Entry);
        packIds.add(pack2Entry);
        packIds.add(pack3Entry);
        packIds.add(pack4Entry);
        packIds.add(pack5Entry);
        packIds.add(pack6Entry);
        packIds.add(pack7Entry);
        packIds.add(pack8Entry);
        packIds.add(pack9Entry);
        packIds.add(pack10Entry);
        keyboardDismissed = false;
    }

    /**
     * Reset to the current time on each onResume.
     */
    long resumeTime = System.currentTimeMillis();

    protected String lastPackKey = "lastPackIdKey";

    protected String lastPuzzleKey = "lastPuzzleIdKey";
    String manufacturer = Build.MANUFACTURER;

    private String lastClue = "";


    public CrosswordActivity() {
    }

    /**
     * The section must be set before onCreateView runs; without it the view is inflated, but no
     * puzzle is loaded or wired.
     */
    public static CrosswordActivity newInstance(ProgressNode section) {
        CrosswordActivity fragment = new CrosswordActivity();
        fragment.section = section;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Settings are copied each time the view is built, so later changes apply only when the
        // view is built again.
        setHasOptionsMenu(true);
        keyboardDisabled = LearnCrosswordActivity.hideKeyboard;
        physicalKeyboardIgnored = LearnCrosswordActivity.forceSoftKeyboard;
        keyboardType = LearnCrosswordActivity.keyboard;
        greyCompletedClues = LearnCrosswordActivity.dimFilledClues;

        View rootView = inflater.inflate(R.layout.gridscreen, container, false);

        if (section != null) {

            clueView = rootView.findViewById(R.id.clue);
            // section.title must be a decimal integer and is used as a position in pack 0's list,
            // so a title of 3 loads the fourth puzzle; a non-numeric title throws
            // NumberFormatException.
            int puzzleid = Integer.parseInt(section.title);
            grid = rootView.findViewById(R.id.grid);
            puzzle = PuzzleLoader.getPuzzles(getContext(), 0).get(puzzleid);
            // restoreGrid runs after initialize, so the saved user data is applied to the freshly
            // initialized puzzle.
            puzzle.initialize();
            puzzle.restoreGrid(section.score.getUserData());

            // On a first creation keyboard is still null; onResume finds it and attaches the grid
            // at that point.
            if (keyboard != null) {
                keyboard.keyHandler = grid;
            }
            grid.setGridListener(this);
            grid.setPuzzleId(puzzleid);

            gridLayout = rootView.findViewById(R.id.layout);
            // Refreshes hardKeyboard and keyboardHidden from the system configuration before the
            // layout is used.
            updateKeyboardState();
            ((CrosswordLayout) rootView.findViewById(R.id.layout)).setCrosswordActivity(this);

            // The clue list rows are the puzzle's clues in order, headings as their bare text and
            // clues as "N. text", which is what onItemClick reads.
            List<String> rows = new ArrayList<>();
            for (Clue clue : puzzle.clues) {
                rows.add(clue.number.isEmpty() ? clue.text : clue.number + ". " + clue.text);
            }
            ListView clueList = rootView.findViewById(R.id.clueList);
            clueList.setAdapter(new ArrayAdapter<>(getContext(), R.layout.clue_row, R.id.clueText, rows));
            clueList.setOnItemClickListener(this);

            // The prev/next clue buttons select the previous and next clue. Either may be missing
            // from a layout, hence the null checks.
            ImageButton prevClueButton = rootView.findViewById(R.id.prev_clue);
            if (prevClueButton != null) {
                prevClueButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                grid.selectPreviousClue();
                                grid.postInvalidate();
                            }
                        }
                );
            }
            ImageButton nextClueButton = rootView.findViewById(R.id.next_clue);
            if (nextClueButton != null) {
                nextClueButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                grid.selectNextClue();
                                grid.postInvalidate();
                            }
                        }
                );
            }

            // Tapping the clue text toggles between across and down
            clueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before selectCurrentClue, so the reselection uses the
                    // new direction.
                    puzzle.controller.acrossMode = !puzzle.controller.acrossMode;
                    grid.selectCurrentClue();
                    grid.postInvalidate();
                }
            });
        }
        return rootView;
    }

    /**
     * Returns the system configuration after updating the flags. keyboardDisabled overrides
     * everything and marks the keyboard both hard and hidden; otherwise a QWERTY configuration
     * sets hardKeyboard, and physicalKeyboardIgnored clears both flags at the end.
     */
    public static Configuration updateKeyboardState() {
        Configuration config = Resources.getSystem().getConfiguration();
        if (keyboardDisabled) {
            keyboardHidden = true;
            hardKeyboard = true;
            return config;
        }
        if (config.keyboard == Configuration.KEYBOARD_QWERTY) {
            hardKeyboard = true;
        } else {
            hardKeyboard = false;
        }
        // keyboardHidden changes here only when a hardware keyboard is present: KEYBOARDHIDDEN_NO,
        // which means that keyboard is exposed, sets it true. Without a hardware keyboard it keeps
        // its previous value.
        if (hardKeyboard) {
            if (config.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
                keyboardHidden = true;
            } else {
                keyboardHidden = false;
            }
        }
        // Applied last so that it overrides the hardware detection above.
        if (physicalKeyboardIgnored) {
            keyboardHidden = false;
            hardKeyboard = false;
        }
        return config;
    }


    /**
     * playState 4 shows only an OK button. Any other state also offers Show Errors, which reveals
     * the answers on the grid. PuzzleBase also leaves out the wrong-cell line for playState 4.
     */
    private void showMessage(String msg, int playState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (playState == 4) {
            builder.setMessage(msg)
                    .setCancelable(true)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        } else {
            builder.setMessage(msg)
                    .setCancelable(true)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Show Errors", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            grid.revealAnswers();
                        }
                    });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves progress on every pause, using the static puzzle that onCreateView set.
        saveProgressWithNote(puzzle.getAccuracy(), puzzle.serializeGrid());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        // selectCell is skipped while CrosswordView.needsRefresh is set.
        if (!CrosswordView.needsRefresh) {
            grid.selectCell();
        }

        // findKeyboard hides the previous keyboard, so the new one is visible only if a branch
        // below shows it.
        keyboard = this.findKeyboard();
        if (keyboard != null) {
            keyboard.keyHandler = grid;
        }

        // There are three cases: when the keyboard is disabled it stays gone, in landscape without
        // keyboardDismissed it is hidden, and in every other case it is shown. For example,
        // landscape with keyboardDismissed true shows the keyboard, and the flag stays set until a
        // portrait resume clears it.
        if (keyboardDisabled) {
            if (keyboard != null) {
                keyboard.setVisibility(View.GONE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !keyboardDismissed) {
            hideKeyboard();
        } else {
            showKeyboard();
        }
        if (keyboardDismissed && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            keyboardDismissed = false;
        }
        grid.invalidate();
    }

    @Override
    public void onClueChanged(int position, String clueNumber, boolean acrossMode) {

    }

    /**
     * Sizes the clue line to three lines of its font. With fm.top at -16 and fm.bottom at 4, a
     * line is 20 pixels and the view is 60 pixels tall. This needs clueView and puzzle, which
     * onCreateView sets.
     */
    public static void setClueText(String text) {
        Paint.FontMetrics fm = clueView.getPaint().getFontMetrics();
        int textHeight = (int) (fm.bottom - fm.top);

        CrosswordActivity.clueView.setText(text);
        // Grey only when the setting is on and the puzzle's current clue is filled, and white
        // otherwise.
        if (greyCompletedClues && puzzle.getCurrentClue().isFilled()) {
            CrosswordActivity.clueView.setTextColor(Color.GRAY);
        } else {
            CrosswordActivity.clueView.setTextColor(Color.WHITE);
        }
        CrosswordActivity.clueView.setHeight(textHeight * 3);
        CrosswordActivity.clueView.invalidate();
    }

    /**
     * Returns early when there is no keyboard or it is already gone, so repeated calls add no
     * layout passes.
     */
    public static void hideKeyboard() {
        if (keyboard == null || keyboard.getVisibility() == View.GONE) {
            return;
        }
        keyboard.setVisibility(View.GONE);
        keyboard.requestLayout();
        // The grid and its layout are laid out again so they are measured against the space the
        // keyboard gave up.
        grid.requestLayout();
        if (gridLayout != null) {
            gridLayout.requestLayout();
        }
    }

    /**
     * Mirrors hideKeyboard: it does nothing when the keyboard is absent or already visible, and
     * otherwise redraws it and lays out the keyboard, grid and layout again.
     */
    public static void showKeyboard() {
        if (keyboard == null || keyboard.getVisibility() == View.VISIBLE) {
            return;
        }
        keyboard.setVisibility(View.VISIBLE);
        keyboard.postInvalidate();
        keyboard.requestLayout();
        grid.requestLayout();
        if (gridLayout != null) {
            gridLayout.requestLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view is cast to LinearLayout, so the root of clue_row must be one.
        LinearLayout entryLayout = (LinearLayout) view;
        TextView clueTextView = entryLayout.findViewById(R.id.clueText);
        // Only rows that contain a dot are treated as clues, and the number is the text before the
        // first dot, so "12. text" gives "12"; a heading row without a dot is ignored.
        int dotIndex = clueTextView.getText().toString().indexOf(".");

        if (dotIndex != -1) {
            String clueNumber = clueTextView.getText().subSequence(0, dotIndex).toString();
            boolean acrossMode;
            // The direction comes from the row position: with 5 across clues, positions 0 to 5
            // count as across and positions 6 onward as down.
            if (position > puzzle.acrossClues.length) {
                acrossMode = false;
            } else {
                acrossMode = true;
            }


            Clue selectedClue = puzzle.getCurrentClue();


            // A getDirectionFlag of 0 counts as across here. Tapping the clue that is already
            // selected, in the same direction, does not reselect it; if the keyboard is hidden,
            // the grid is only asked to measure for the keyboard.
            if (clueNumber.equals(lastClue) && (selectedClue.getDirectionFlag() == 0) == acrossMode) {
                if (keyboard != null && keyboard.getVisibility() == View.GONE) {
                    grid.measureKeyboard(null);
                }
                return;
            }
            // lastClue keeps only the number; at the next tap the direction is taken from the
            // puzzle's current clue.
            lastClue = clueNumber;
            grid.selectClue(acrossMode, clueNumber);
            // Read again after selectClue because the selection has moved.
            selectedClue = puzzle.getCurrentClue();
            setClueText(selectedClue.text);
            // Only clues that match this number and the selected direction end with solved true;
            // every other clue is set to false, so earlier marks do not linger.
            for (Clue clue: puzzle.clues) {
                if (clue.number.equals(clueNumber) && clue.direction == selectedClue.direction) {
                    clue.solved = true;
                } else {
                    clue.solved = false;
                }

            }
            grid.scrollToCursor();
        }
    }

    /**
     * Hides the current keyboard first, then looks up the keyboard for keyboardType in the
     * fragment's view, so it must run after onCreateView; the result is null if the layout lacks
     * that id.
     */
    private SmallKeyboard findKeyboard() {
        if (keyboard != null) {
            keyboard.setVisibility(View.GONE);
        }
        int kbId = R.id.gameAndKeys0;
        if (keyboardType.equals("custom1")) {
            kbId = R.id.gameAndKeys1;
        }
        if (keyboardType.equals("custom2")) {
            kbId = R.id.gameAndKeys2;
        }
        return getView().findViewById(kbId);
    }

    /**
     * Offers three reveals at the cursor. Revealing a letter or a word uses the grid's direction
     * and the puzzle's cursor cell and redraws at once, while the whole puzzle is revealed only
     * after a confirm dialog.
     */
    public void showRevealOptions() {
        CharSequence[] items = new CharSequence[3];
        items[0] = "Reveal letter";
        items[1] = "Reveal word";
        items[2] = "Reveal whole puzzle";
        revealActive = true;
        revealPending = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        puzzle.revealLetter(grid.getGrid().acrossMode, puzzle.cursorRow, puzzle.cursorCol);
                        grid.invalidate();
                        break;
                    case 1:
                        puzzle.revealWord(grid.getGrid().acrossMode, puzzle.cursorRow, puzzle.cursorCol);
                        grid.invalidate();
                        break;
                    case 2:
                        final ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(
                                getResources().getString(R.string.solve_puzzle_message),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.cancel), null, null);
                        confirmDialog.setPositiveListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The confirm dialog closes before the reveal and the redraw.
                                confirmDialog.dismiss();
                                puzzle.revealAll();
                                grid.invalidate();
                            }
                        });
                        confirmDialog.show(getActivity().getFragmentManager(), "Confirm clear all");
                        break;
                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Acts only for playState 2, and any other value shows nothing; the menu's clear action passes
     * 2.
     */
    public void showClearConfirm(int playState) {
        if (playState == 2) {
            final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
                    getResources().getString(R.string.clear_clue_progress_message),
                    getResources().getString(R.string.ok),
                    getResources().getString(R.string.cancel), null, null);
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    puzzle.clearGrid();
                    grid.invalidate();
                }
            });
            dialog.show(getActivity().getFragmentManager(), "Confirm clear all");
        }

    }

    /**
     * The dialog is not cancelable, so only OK closes it. Its text is the puzzle's explanation for
     * the cursor cell in the grid's direction, rendered from HTML.
     */
    private void showExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("OK", null);
        builder.setCancelable(false);

        TextView title = new TextView(getActivity());
        title.setText(R.string.action_explanation);
        title.setBackgroundResource(R.color.lightblue);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        builder.setCustomTitle(title);

        TextView explanationText = new TextView(getActivity());
        explanationText.setText(Html.fromHtml(puzzle.getExplanation(grid.getGrid().acrossMode, puzzle.cursorRow, puzzle.cursorCol)));
        explanationText.setGravity(Gravity.CENTER_HORIZONTAL);
        explanationText.setPadding(10, 10, 10, 30);

        builder.setView(explanationText);

        builder.show();
    }

    /**
     * On this screen only the grid menu group is shown; the chapter and clue-explanation groups
     * are hidden.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.chapter_menu, false);
        menu.setGroupVisible(R.id.clue_explanation_menu, false);
        menu.setGroupVisible(R.id.puzzle_grid_menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                ((LearnCrosswordActivity) getActivity()).showSubPage(new SettingsFragment(), R.string.settings);
                return true;
            case R.id.action_explain:
                this.showExplanation();
                return true;
            case R.id.action_reveal:
                this.showRevealOptions();
                return true;
            case R.id.action_clear_puzzle:
                showClearConfirm(2);
                return true;
            case R.id.action_check:
                // The text from checkGrid and the current playState go to showMessage, which
                // decides whether Show Errors is offered.
                showMessage(puzzle.checkGrid(getActivity(), R.string.puzzle_complete_message), puzzle.playState);
                return true;


        }
        // Ids not handled here fall through to the parent's handling.
        return super.onOptionsItemSelected(item);
    }
}
