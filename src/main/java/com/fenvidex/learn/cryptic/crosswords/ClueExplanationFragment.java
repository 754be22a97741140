/*
 * Shows one clue with answer tiles and four tap-to-open panels: definition, indicators, hint and a
 * full explanation. The explanation panel appears only once the other three are open, and typing
 * or revealing the answer opens them all. Each panel tap and letter change runs updateProgress,
 * which saves the panel flags and current guess as the section's note, with a score of 100 for a
 * correct answer or 0 otherwise; onCreateView parses that note back on the next visit. A reset
 * menu item clears the saved data and returns the views to their first-load state.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.Indicator;
import com.fenvidex.learn.cryptic.crosswords.data.Ingredient;
import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

public class ClueExplanationFragment extends ProgressFragment {

    private static final String TAG = "l";
    LinearLayout revealContainer;
    /**
     * Which panels the learner has opened; saved in this order, before the guess, in the note.
     */
    boolean definitionShown = false;
    boolean indicatorShown = false;
    boolean hintShown = false;
    boolean revealShown = false;
    AnswerView answerView = null;
    public static ClueExplanationFragment newInstance(ProgressNode section) {
        ClueExplanationFragment fragment = new ClueExplanationFragment();
        fragment.section = section;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_clueexplanationpage_lite, container, false);

        if (section != null) {

            TextView clueText = rootView.findViewById(R.id.clueText);
            // The section must carry a clue explanation; every field below reads from it.
            clueText.setText(section.clueExplanation.explanation.clue);
            answerView = rootView.findViewById(R.id.answerTiles);
            // Hidden until the tiles are laid out once the view has a size; they appear 50 ms
            // later.
            answerView.setVisibility(View.INVISIBLE);
            answerView.setupTiles(getContext(), section.clueExplanation.explanation.answer, false, false, true);
            answerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    answerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    answerView.layoutTiles();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            answerView.setVisibility(View.VISIBLE);
                        }
                    }, 50);

                }
            });
            // Set a click listener to handle user letter entry
            answerView.setSelectionListener(new OnResultChangedListener() {
                @Override
                public void onResultChanged() {
                    // Every letter change re-checks the guess and saves progress.
                    updateProgress();
                }
            });
            answerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (!answerView.isSolved()) {
                        // Set the focus to the letter tile that was touched
                        int tileIndex = answerView.getTileIndexAt(motionEvent);
                        answerView.setSelectedLetter(tileIndex);
                        answerView.showKeyboard();
                    }
                    // Return false so the system will call View.onClick as well as onTouch
                    return false;
                }
            });
            // The note has the form "definition,indicator,hint,reveal,guess", such as
            // "true,false,false,false,CA", which opens the first panel and restores the partial
            // guess. The limit of -1 keeps an empty trailing guess, a non-empty note needs all
            // five fields, and section.score must be non-null here.
            String chunks = section.score.getUserData();
            if (chunks != null && !chunks.equalsIgnoreCase("")) {
                String[] splits = chunks.split(",", -1);
                if (splits[0].equalsIgnoreCase("true"))
                    definitionShown = true;
                if (splits[1].equalsIgnoreCase("true"))
                    indicatorShown = true;
                if (splits[2].equalsIgnoreCase("true"))
                    hintShown = true;
                if (splits[3].equalsIgnoreCase("true"))
                    revealShown = true;
                answerView.setGuess(splits[4]);
            }
            final TextView definition = rootView.findViewById(R.id.definition);
            definition.setText(section.clueExplanation.explanation.definition);
            final LinearLayout definitionContainer = rootView.findViewById(R.id.definitionContainer);
            definitionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    definition.setVisibility(View.VISIBLE);
                    definitionShown = true;
                    updateProgress();
                }
            });
            if (definitionShown) {
                definition.setVisibility(View.VISIBLE);
            }

            final TextView indicator = rootView.findViewById(R.id.indicator);
            String indicatorString = "";
            // Builds ", about, in" from indicators "about", "" and "in", then drops the leading ",
            // " to give "about, in"; empty indicators are skipped, and a list of only empty ones
            // yields an empty string.
            if (section.clueExplanation.explanation.indicators.size() == 0) {
                indicatorString = "(none)";
            } else {
                for (Indicator i : section.clueExplanation.explanation.indicators) {
                    if (i.indicator.length() > 0) {
                        indicatorString += ", " + i.indicator;
                    }
                }
                indicatorString = indicatorString.trim();
                if(indicatorString.length() > 1) {
                    indicatorString = indicatorString.substring(2);
                }
            }
            // A given indicator is shown from the start, even when the saved note says it was
            // never opened.
            if (section.clueExplanation.explanation.indicatorGiven) {
                indicatorShown = true;
            }
            indicator.setText(indicatorString);
            final LinearLayout indicatorContainer = rootView.findViewById(R.id.indicatorContainer);
            indicatorContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    indicator.setVisibility(View.VISIBLE);
                    indicatorShown = true;
                    updateProgress();
                }
            });
            if (indicatorShown) {
                indicator.setVisibility(View.VISIBLE);
            }

            final TextView hint = rootView.findViewById(R.id.hint);
            hint.setText(section.clueExplanation.explanation.textHint);
            final TextView reveal = rootView.findViewById(R.id.reveal);
            reveal.setText(section.clueExplanation.explanation.explanationHtml);
            final LinearLayout hintContainer = rootView.findViewById(R.id.hintContainer);
            hintContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hint.setVisibility(View.VISIBLE);
                    hintShown = true;
                    updateProgress();
                }
            });
            if (hintShown) {
                hint.setVisibility(View.VISIBLE);
            }

            revealContainer = rootView.findViewById(R.id.revealContainer);
            // Revealing writes the full answer into the tiles before progress is saved.
            revealContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    reveal.setVisibility(View.VISIBLE);
                    revealShown = true;
                    answerView.setGuess(section.clueExplanation.explanation.answer);
                    updateProgress();
                }
            });
            // A revealed clue always shows the answer, overriding the saved guess read above.
            if (revealShown) {
                reveal.setVisibility(View.VISIBLE);
                answerView.setGuess(section.clueExplanation.explanation.answer);
            }
            // Sets the explanation panel's visibility from the restored flags.
            updateRevealContainer();
        }

        return rootView;
    }

    /**
     * Recomputes the score from the current guess, saves the flags and guess as the note, and
     * refreshes the explanation panel; runs after any panel tap or letter change.
     */
    private void updateProgress() {
        StringBuilder sb = new StringBuilder();

        if (definitionShown && indicatorShown && hintShown) {
            LinearLayout revealContainer = getView().findViewById(R.id.revealContainer);
            revealContainer.setVisibility(View.VISIBLE);
        }

        // Scores 100 only when the guess matches the answer, ignoring case; anything else saves 0.
        float score = 0;
        if(answerView.getGuess().equalsIgnoreCase(section.clueExplanation.explanation.answer)) {
            score = 100;

            // A correct answer marks all four panels as opened, so the saved note restores them
            // all next time.
            definitionShown = true;
            indicatorShown = true;
            hintShown = true;
            revealShown = true;
            revealContainer.setVisibility(View.VISIBLE);
            TextView hint = getView().findViewById(R.id.hint);
            TextView reveal = getView().findViewById(R.id.reveal);
            TextView indicator = getView().findViewById(R.id.indicator);
            TextView definition = getView().findViewById(R.id.definition);

            hint.setVisibility(View.VISIBLE);
            reveal.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);

            definition.setVisibility(View.VISIBLE);
            // Closes the keyboard and clears the tile selection, since nothing is left to type.
            answerView.hideKeyboard();
            answerView.resetSelectedBackground();
            // The host must be a LearnCrosswordActivity for the particle effect.
            LearnCrosswordActivity activity = (LearnCrosswordActivity) getActivity();
            activity.showParticles(answerView, 20);

        }
        // Uses the same five-field order that onCreateView parses.
        sb.append(definitionShown).append(",").append(indicatorShown).append(",")
                .append(hintShown).append(",").append(revealShown).append(",")
                .append(answerView.getGuess());
        // The note is stored on the section score and saved separately from the score value.
        section.score.setUserData(sb.toString());
        saveNote(section.score.getUserData());
        saveProgress(score);
        updateRevealContainer();
    }

    /**
     * INVISIBLE rather than GONE keeps the panel's space in the layout while it is hidden.
     */
    private void updateRevealContainer() {
        if (definitionShown && indicatorShown && hintShown) {
            revealContainer.setVisibility(View.VISIBLE);
        } else {
            revealContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Of these three items, only reset is shown on this page.
        menu.findItem(R.id.action_resume).setVisible(false);
        menu.findItem(R.id.action_clear_all_progress).setVisible(false);
        menu.findItem(R.id.action_reset_clue).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        // Only the reset item is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_reset_clue:
                resetClue();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Clears the stored state first, so resetViews reads the reset indicator flag, then hides the
     * explanation panel and empties the tiles.
     */
    public void resetClue() {
        clearProgress();
        revealContainer.setVisibility(View.INVISIBLE);
        resetViews(getView());
        answerView.setGuess("");
        answerView.readGuessFromTiles();
    }

   /**
    * Wipes the note, the explanation's stored indicator, definition and connector guesses and each
    * ingredient's input and result guesses, then saves a score of 0 with an empty note.
    */
   public void clearProgress() {
        section.score.setUserData("");
        section.clueExplanation.explanation.indicatorGuess = "";
        section.clueExplanation.explanation.definitionGuess = "";
        section.clueExplanation.explanation.connectorGuess = "";
        for(Ingredient i: section.clueExplanation.explanation.ingredients) {
            i.setInputGuess(null);
            i.setResultGuess(null);
        }
        saveProgressWithNote(0, "");
        definitionShown = false;
        // A given indicator stays shown, as on first load.
        indicatorShown = section.clueExplanation.explanation.indicatorGiven;
        hintShown = false;
        revealShown = false;

    }

    /**
     * Restores the panels' text and hides them, as on a first load without saved data; only the
     * indicator may stay visible, following indicatorShown.
     */
    public void resetViews(View parent) {

        final TextView definition = parent.findViewById(R.id.definition);
        definition.setText(section.clueExplanation.explanation.definition);
        definition.setVisibility(View.INVISIBLE);

        final TextView indicator = parent.findViewById(R.id.indicator);
        String indicatorString = "";
        // Joins the non-empty indicators as "a, b, ", trims to "a, b," and drops the final comma,
        // so "about", "" and "in" give "about, in", as on first load.
        if (section.clueExplanation.explanation.indicators.size() == 0) {
            indicatorString = "(none)";
        } else {
            for (Indicator i : section.clueExplanation.explanation.indicators) {
                if (i.indicator.length() > 0) {
                    indicatorString += i.indicator + ", ";
                }
            }
            indicatorString = indicatorString.trim();
            if(indicatorString.length() > 1) {
                indicatorString = indicatorString.substring(0, indicatorString.length() - 1);
            }
        }
        indicator.setText(indicatorString);
        indicator.setVisibility(indicatorShown ? View.VISIBLE : View.INVISIBLE);

        final TextView hint = parent.findViewById(R.id.hint);
        hint.setText(section.clueExplanation.explanation.textHint);
        hint.setVisibility(View.INVISIBLE);
        final TextView reveal = parent.findViewById(R.id.reveal);
        reveal.setText(section.clueExplanation.explanation.explanationHtml);
        reveal.setVisibility(View.INVISIBLE);

    }

}
