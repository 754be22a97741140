/*
 * Shows one worked step of a clue: an AnswerView whose tiles are built from answer and preset with
 * the ingredient's result, plus a hint that names the first indicator for reversal and charade
 * steps. Setup runs only when a section is passed in, and the view appears 50 ms after its first
 * layout. The listener is told once on creation, and particles play once after the first layout.
 * Correctness and the reported answer come straight from the AnswerView.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;
import com.fenvidex.learn.cryptic.crosswords.data.Ingredient;
import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.util.regex.Pattern;

/**
 * Fragment showing the result of a reversal or charade step with its indicator hint.
 */
public class ReversalFragment extends AnimatedAnswerFragment {

    private static final String TAG = "ad";
    private static final Pattern ANSWER_PATTERN = Pattern.compile("[^a-zA-Z0-9\\-;]+");

    String answer;
    AnswerView answerView;
    ClueTypes clueType;
    private Ingredient ingredient;
    boolean hinted = false;
    private boolean solved = false;

    /**
     * All values live in fields and the arguments bundle stays empty, so a fragment recreated by
     * the system has a null section and skips setup.
     */
    public static ReversalFragment newInstance(ClueTypes clueType, ProgressNode section, String guess, Ingredient ingredient, String answer,
                                               OnResultChangedListener resultListener) {
        ReversalFragment fragment = new ReversalFragment();
        fragment.clueType = clueType;
        fragment.section = section;
        fragment.answer = answer;
        fragment.listener = resultListener;
        fragment.ingredient = ingredient;
        fragment.setArguments(new Bundle());
        return fragment;
    }


    @Override
    public String getGuess() {
        return answerView.getGuess();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.fragment_reversal_tool, container, false);
        answerView = rootView.findViewById(R.id.answerTiles);
        // answerView is looked up even without a section, because isCorrect and the particle
        // listener below use it in every case.
        answerView.setVisibility(View.INVISIBLE);
        if (section != null) {
            // Tiles are laid out from answer.
            answerView.setupTiles(getActivity(), answer, false, false, false);
            answerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs for the first layout only; the view becomes visible 50 ms after its
                    // tiles are laid out.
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

            // ingredient must be non-null whenever section is set. Its result is shown as the preset
            // guess.
            answerView.setGuess(ingredient.result);

            TextView hintText = rootView.findViewById(R.id.hintText);

            // REVERSAL reads indicators.get(0) with no size check, so such a section needs at
            // least one indicator.
            if (clueType == ClueTypes.REVERSAL) {
                hintText.setText("\"" + section.clueExplanation.explanation.indicators.get(0).indicator + "\" is a reversal indicator.");
            } else if (clueType == ClueTypes.CHARADE) {
                // For CHARADE the hint appears only when the first indicator is non-empty and not
                // "(none)"; GONE removes the text view from the layout.
                if (section.clueExplanation.explanation.indicators.size() > 0 &&
                        section.clueExplanation.explanation.indicators.get(0).indicator.length() > 0 &&
                        !section.clueExplanation.explanation.indicators.get(0).indicator.equals("(none)")) {
                    hintText.setText("\"" + section.clueExplanation.explanation.indicators.get(0).indicator + "\" is a Charade indicator.");
                } else {
                    hintText.setVisibility(View.GONE);
                }
            } else {
                hintText.setVisibility(View.GONE);
            }
            // Called without a null check, so any instance with a section needs a listener.
            listener.onResultChanged();
        }
        if (isCorrect()) {
            solved = true;

        }
        // This second one-shot listener is registered whether or not there is a section, and plays
        // 20 particles over the answer view after the first layout.
        answerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                answerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showParticles(getActivity(), answerView, 20);

            }
        });
        return rootView;
    }


    @Override
    public boolean isCorrect() {
        return answerView.isSolved();
    }

    @Override
    public String getAnswer() {
        // Upper-cased, unlike getGuess, which returns the view's guess unchanged.
        return answerView.getGuess().toUpperCase();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the same three menu groups that AnagramFragment hides.
        menu.setGroupVisible(R.id.chapter_menu, false);
        menu.setGroupVisible(R.id.clue_explanation_menu, false);
        menu.setGroupVisible(R.id.puzzle_grid_menu, false);
    }


}
