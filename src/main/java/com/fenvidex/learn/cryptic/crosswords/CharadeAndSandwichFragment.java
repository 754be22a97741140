/*
 * Lets a learner assemble a charade or sandwich answer from two ingredient results. Choosing a
 * substitute in either ingredient view calls onFirstIngredientGuess or onSecondIngredientGuess,
 * which redraw the answer tiles through buildAnswerGuess. For a sandwich clue, once both results
 * are correct a slider appears, and applyOffset inserts the first result into the second at the
 * chosen position. Saved progress is the comma-separated string that getAnswer produces and
 * newInstance parses back. The fields must be set through newInstance before onCreateView runs,
 * and answerView exists only after onCreateView has run with a non-null section, so getGuess,
 * isCorrect and getAnswer need that view.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;
import com.fenvidex.learn.cryptic.crosswords.data.Ingredient;
import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class CharadeAndSandwichFragment extends AnimatedAnswerFragment {

    private static final String TAG = "j";
    private static final Pattern INVALID_CHARS_PATTERN = Pattern.compile("[^a-zA-Z0-9\\-;]+");

    TextView hintText;
    SeekBar slider;
    AnswerView answerView;
    /**
     * Index in the second result at which the first result is inserted for a sandwich; the slider
     * holds it as progress times ten.
     */
    int sandwichOffset;
    /**
     * Whether the latest slider position solved the answer; read when the user lets go of the
     * slider to decide whether particles play.
     */
    boolean sandwichValid = false;
    Ingredient ingredient1;
    Ingredient ingredient2;
    String answer;
    ClueTypes clueType;
    /**
     * When true, both ingredient views are hidden, and a charade notifies the listener as soon as
     * the view is built.
     */
    boolean hideIngredients = false;
    /**
     * Set when the answer is already correct at view creation, so later ingredient guesses then
     * show no particles.
     */
    private boolean solved = false;

    // Creates the tool for the given clue type, restoring any saved guess.
    public static CharadeAndSandwichFragment newInstance(ClueTypes type, ProgressNode section, String guess, List<Ingredient> ingredients, String answer, OnResultChangedListener listener, boolean hideIngredients) {
        CharadeAndSandwichFragment fragment = new CharadeAndSandwichFragment();
        fragment.clueType = type;
        fragment.section = section;
        // The ingredient list needs at least two entries; only the first two are used, in order.
        fragment.ingredient1 = ingredients.get(0);
        fragment.ingredient2 = ingredients.get(1);
        fragment.answer = answer;
        fragment.listener = listener;
        fragment.hideIngredients = hideIngredients;
        if (guess != null && !guess.equals("")) {
            // The limit of -1 keeps trailing empty fields, so a saved "CAT," gives two chunks with
            // an empty second result; the string needs at least one comma for chunks[1] to exist.
            String[] chunks = guess.split(",", -1);
            // Input guesses are set to the true inputs, so a restored guess starts with each input
            // already matched.
            fragment.ingredient1.setInputGuess(fragment.ingredient1.getInput());
            fragment.ingredient2.setInputGuess(fragment.ingredient2.getInput());
            fragment.ingredient1.setResultGuess(chunks[0]);
            fragment.ingredient2.setResultGuess(chunks[1]);
            if (fragment.clueType == ClueTypes.SANDWICH && fragment.bothResultsCorrect() && chunks.length > 2) {
                // Recovers the slider position from the saved assembled answer: with first result
                // "AT" and saved "CATS", indexOf gives 1.
                fragment.sandwichOffset = chunks[2].indexOf(fragment.ingredient1.result);
                // A missing match (-1) or an index past the last answer letter falls back to
                // offset 0.
                if (fragment.sandwichOffset < 0 || fragment.sandwichOffset > answer.length() - 1) {
                    fragment.sandwichOffset = 0;
                }
            }
        }else if (fragment.clueType == ClueTypes.SANDWICH && fragment.bothResultsCorrect()) {
            fragment.sandwichOffset = 0;
        }

        // An empty arguments bundle is attached; the values above travel only in the fields.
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
        View rootView = inflater.inflate(R.layout.fragment_charade_and_sandwich_tool, container, false);

        if (section != null) {
            // Input guesses are reset to the true inputs each time the view is built, as
            // newInstance does for a restored guess.
            ingredient1.setInputGuess(ingredient1.getInput());
            ingredient2.setInputGuess(ingredient2.getInput());
            answerView = rootView.findViewById(R.id.answerTiles);
            // Tiles stay hidden until laid out; the layout listener removes itself so layoutTiles
            // runs once, after the view has a size, and the tiles appear 50 ms later.
            answerView.setVisibility(View.INVISIBLE);
            if (section != null) {
                answerView.setupTiles(getActivity(), answer, false, false, false);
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
                String result1Guess = ingredient1.getResultGuess();
                String result2Guess = ingredient2.getResultGuess();

                // Draws the restored results with the charade overlap rule, where the first result
                // wins; a sandwich restore is redrawn by setupSlider below when its slider gets
                // shown.
                String answerGuess = buildAnswerGuess(answer.length(), result1Guess, result2Guess, false);
                answerView.setGuess(answerGuess);
            }

            final IngredientView ingredient1View = rootView.findViewById(R.id.ingredient1);
            // Only onSubstituteChosen acts; the other callbacks are empty, so choosing an input or
            // clicking wordplay changes nothing here.
            ingredient1View.setIngredient(new IngredientView.IngredientCallback() {
                @Override
                public void onSubstituteChosen(String s) {
                    onFirstIngredientGuess(s);

                }

                @Override
                public void onInputChosen(String s) {

                }

                @Override
                public void onInputUnmatched(String s) {

                }

                @Override
                public void onWordplayClicked() {

                }
            }, ingredient1, null);
            final IngredientView ingredient2View = rootView.findViewById(R.id.ingredient2);
            ingredient2View.setIngredient(new IngredientView.IngredientCallback() {
                @Override
                public void onSubstituteChosen(String s) {
                    onSecondIngredientGuess(s);

                }

                @Override
                public void onInputChosen(String s) {

                }

                @Override
                public void onInputUnmatched(String s) {

                }

                @Override
                public void onWordplayClicked() {

                }
            }, ingredient2, null);
            hintText = rootView.findViewById(R.id.hintText);

            slider = rootView.findViewById(R.id.slider);
            // The slider is set up only if both results are correct and it is still invisible,
            // which relies on the layout's initial slider visibility; in every other case the
            // slider and hint are hidden.
            if (clueType == ClueTypes.SANDWICH) {
                if (bothResultsCorrect() && slider.getVisibility() == View.INVISIBLE) {
                    setupSlider();
                } else {
                    hideSlider();
                }
            }
            if (isCorrect()) {
                solved = true;
            }
            if (hideIngredients) {
                ingredient1View.setVisibility(View.GONE);
                ingredient2View.setVisibility(View.GONE);
                // A charade with hidden ingredients is reported to the listener at once, and,
                // unless already solved, particles play over the answer once the ingredient view
                // has been laid out.
                if (clueType == ClueTypes.CHARADE) {
                    listener.onResultChanged();
                    if(!solved) {
                        ingredient1View.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ingredient1View.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                showParticles(getActivity(), answerView, 20);
                            }

                        });
                    }
                }
            }
        }
        return rootView;
    }

    /**
     * Handles a new result for the first ingredient, paired with the second ingredient's stored
     * guess; the charade rule lets this first result overwrite the second where they overlap.
     */
    private void onFirstIngredientGuess(String s) {
        String answerGuess = buildAnswerGuess(answer.length(), s, ingredient2.getResultGuess(), false);
        answerView.setGuess(answerGuess);
        // Particles play only when this guess completes an answer that was not already solved at
        // view creation.
        if(!solved && isCorrect())
            showParticles(getActivity(), getView(), 20);
        if (clueType == ClueTypes.SANDWICH) {
            // A slider already shown for two correct results stays as it is.
            if (bothResultsCorrect() && slider.getVisibility() == View.INVISIBLE) {
                setupSlider();
            } else if (!bothResultsCorrect()) {
                hideSlider();
            }
        }
    }

    private void onSecondIngredientGuess(String s) {
        // Passes true for the sandwich flag, so here the second result wins where the two overlap,
        // the reverse of the first-ingredient handler.
        String answerGuess = buildAnswerGuess(answer.length(), ingredient1.getResultGuess(), s, true);
        answerView.setGuess(answerGuess);
        if(!solved && isCorrect())
            showParticles(getActivity(), getView(), 20);
        if (clueType == ClueTypes.SANDWICH) {
            // A slider already shown for two correct results stays as it is.
            if (bothResultsCorrect() && slider.getVisibility() == View.INVISIBLE) {
                setupSlider();
            } else if (!bothResultsCorrect()) {
                hideSlider();
            }
        }
    }

    // Places the first guess at the start and the second at the end; the one copied last wins where they overlap.
    private String buildAnswerGuess(int answerLength, String firstIngredientGuess, String secondIngredientGuess, boolean sandwich) {
        char[] answerGuess = new char[answerLength];
        // Positions that neither guess reaches stay as spaces.
        Arrays.fill(answerGuess, ' ');
        char[] first = firstIngredientGuess.toCharArray();
        char[] second = secondIngredientGuess.toCharArray();
        // An over-long first guess keeps its leading answerLength letters and an over-long second
        // keeps its trailing ones, so each fits the array; both guesses must be non-null.
        if (firstIngredientGuess.length() > answerLength) {
            first = firstIngredientGuess.substring(0, answerLength).toCharArray();
        }
        if (secondIngredientGuess.length() > answerLength) {
            second = secondIngredientGuess.substring(secondIngredientGuess.length() - answerLength).toCharArray();
        }
        // For answer length 5, first "CAR" and second "PETS": with sandwich true the result is
        // "CPETS"; with sandwich false the second is copied first and "CAR" then overwrites it,
        // giving "CARTS".
        if (sandwich) {
            System.arraycopy(first, 0, answerGuess, 0, first.length);
            System.arraycopy(second, 0, answerGuess, answerGuess.length - second.length, second.length);
            return new String(answerGuess);
        } else {
            System.arraycopy(second, 0, answerGuess, answerGuess.length - second.length, second.length);
            System.arraycopy(first, 0, answerGuess, 0, first.length);
            return new String(answerGuess);
        }
    }

    /**
     * Shows the slider and hint, with ten progress steps per offset. For a 7-letter answer and a
     * 3-letter first result, max is 50 and progress gives offsets 0 to 5, clamped to 4, the last
     * position where the first result still fits.
     */
    private void setupSlider() {
        slider.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        final String firstResult = ingredient1.getResultGuess();
        slider.setMax((answer.length() - firstResult.length() + 1) * 10);
        // Starts at the restored offset and draws that placement at once.
        slider.setProgress(sandwichOffset * 10);
        applyOffset(sandwichOffset);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sandwichOffset = progress / 10;
                // Clamps the top step, which would otherwise push the first result past the
                // answer's end.
                if(sandwichOffset > answer.length() - firstResult.length())  sandwichOffset = answer.length() - firstResult.length();
                sandwichValid = applyOffset(sandwichOffset);
                // The listener may be null, as when the fragment was created without one.
                if(listener != null) listener.onResultChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(sandwichValid)
                    showParticles(getActivity(), getView(), 20);
            }
        });
    }

    private void hideSlider() {
        slider.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);
    }

    /**
     * Inserts the first result into the second at index i, draws it, highlights the first result's
     * tiles and reports whether that solves the answer. With "AT" and "CS" at i = 1 the guess is
     * "CATS". i must not exceed the second result's length.
     */
    private boolean applyOffset(int i) {
        String firstResult = ingredient1.getResultGuess();
        String secondResult = ingredient2.getResultGuess();
        String testAnswer = secondResult.substring(0, i) + firstResult + secondResult.substring(i);
        answerView.setGuess(testAnswer);
        answerView.highlightTiles(i, firstResult.length());
        return answerView.isSolved();
    }


    private boolean bothResultsCorrect() {
        return ingredient1.resultIsCorrect() && ingredient2.resultIsCorrect();
    }


    @Override
    public boolean isCorrect() {
        return answerView.isSolved();
    }

    @Override
    public String getAnswer() {
        // Saves as "result1,result2", adding the upper-cased assembled answer for a sandwich with
        // both results correct, such as "AT,CS,CATS"; newInstance reads that third part back to
        // restore the slider offset.
        String guess = answerView.getGuess().toUpperCase();
        String ingredientGuesses = ingredient1.getResultGuess() + "," + ingredient2.getResultGuess();
        if (clueType == ClueTypes.SANDWICH && bothResultsCorrect()) {
            return ingredientGuesses + "," + guess;
        } else {
            return ingredientGuesses;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides these three menu groups while this tool is shown.
        menu.setGroupVisible(R.id.chapter_menu, false);
        menu.setGroupVisible(R.id.clue_explanation_menu, false);
        menu.setGroupVisible(R.id.puzzle_grid_menu, false);
    }


}
