/*
 * Shows one step of a wordplay: an input, given as a spinner or as fixed text, and a result.
 * setupInput offers a list of ingredient names, and picking one that is in the map hands over to
 * setIngredient. setIngredient decides by clue type whether the result is a substitute picked from
 * a spinner (SYN, ABBR, GIVEN) or a wordplay result shown as tappable text. The input must be
 * correct before the result side is set up, and each pick is stored on the Ingredient so a rebuilt
 * view restores it. Colours mark picks right or wrong, and the owner hears of picks through
 * IngredientCallback.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;
import com.fenvidex.learn.cryptic.crosswords.data.Ingredient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * A vertical slice through a wordplay, with spinners and buttons to set the fodder and indicators, and the transformation result
 *
 * If the wordplay type is syn/abbr/given, then a substitute spinner appears once the input is correct
 * else show the input spinner and when this is matched the wordplay result is shown.
 */
public class IngredientView extends LinearLayout {

    private static final String TAG = IngredientView.class.getSimpleName();
    /**
     * Static, so all instances share the two colours; each initViews reloads them from resources.
     */
    private static int correctColour;
    private static int incorrectColour;
    /**
     * Receives the events from both spinners and from the wordplay prompt; replaced by each
     * setupInput or setIngredient call.
     */
    IngredientCallback callback;
    private TextView inputText;
    private TextView resultText;
    /**
     * Options for the result spinner of SYN, ABBR and GIVEN ingredients, rebuilt and shuffled by
     * setIngredient.
     */
    private List<String> substituteChoices;
    /**
     * The list given to setupInput, held by reference; removeFromInputSpinner removes from it, so
     * the caller's list shrinks too.
     */
    private List<String> choices;
    private Ingredient ingredient;
    /**
     * A copy of the choices given to setIngredient, to which setupInputSpinner adds the
     * placeholder at the end.
     */
    private List<String> inputChoices;
    private Spinner resultSpinner;
    private Spinner inputSpinner;
    /**
     * Set by setupInput and cleared by setIngredient, so it is non-null only while an ingredient
     * is still being chosen.
     */
    private Map<String, Ingredient> ingredientsByName;

    public IngredientView(Context context) {
        super(context);
        initViews(null, 0);
    }

    public IngredientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, 0);
    }

    public IngredientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs, defStyle);
    }

    /**
     * Inflates the layout into this view and looks up the four children that all later methods
     * use; every constructor runs it.
     */
    private void initViews(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.ingredient, this);

        correctColour = getResources().getColor(R.color.correct);
        incorrectColour = getResources().getColor(R.color.incorrect);

        inputText = findViewById(R.id.ingredientInputText);
        inputSpinner = findViewById(R.id.ingredientInputDropdown);
        resultText = findViewById(R.id.ingredientResultText);
        resultSpinner = findViewById(R.id.ingredientResultDropdown);
    }

    /**
     * Does nothing until setupInput has stored choices. The used input is removed from choices,
     * the adapter is rebuilt with the placeholder last, and the listener is detached while the
     * adapter is replaced, then put back.
     */
    public void removeFromInputSpinner(String inputUsed) {
        if (choices == null) {
            return;
        }
        String currentSelection = (String) inputSpinner.getSelectedItem();

        List<String> newInputChoices = new ArrayList<>();
        choices.remove(inputUsed);
        newInputChoices.addAll(choices);

        inputSpinner.setAdapter(null);
        newInputChoices.add("Pick ingredient");

        AdapterView.OnItemSelectedListener listener = this.inputSpinner.getOnItemSelectedListener();
        inputSpinner.setOnItemSelectedListener(null);
        IngredientSpinnerAdapter adapter = new IngredientSpinnerAdapter(getContext(), R.layout.spinner_item, newInputChoices);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        inputSpinner.setAdapter(adapter);
        inputSpinner.setSelection(inputSpinner.getAdapter().getCount(), false);
        inputSpinner.setOnItemSelectedListener(listener);

        // if the choices aren't changing then reselect the choice, else set to the pick ingredient default
        if (!inputUsed.equalsIgnoreCase(currentSelection)) {
            // Example: choices A, B, C with B selected; removing A leaves B, C and the
            // placeholder, and B is reselected at index 0. If the current selection was the input
            // being removed, the placeholder stays selected.
            inputSpinner.setSelection(newInputChoices.indexOf(currentSelection));
        }
    }

    public void setupInput(IngredientCallback callback, List<String> choices, final Map<String, Ingredient> ingredients, String inputGuess) {
        // Puts the view in choose-an-ingredient mode: no ingredient yet, the result side hidden,
        // and a spinner over the choices with the placeholder appended last.
        ingredient = null;
        ingredientsByName = ingredients;
        this.choices = choices;
        this.inputSpinner.setOnItemSelectedListener(null);
        this.inputSpinner.setEnabled(true);

        this.resultText.setVisibility(View.INVISIBLE);
        this.resultSpinner.setVisibility(View.INVISIBLE);

        this.callback = callback;

        this.inputSpinner.setVisibility(View.VISIBLE);
        List<String> allChoices = new ArrayList<>();
        allChoices.addAll(choices);
        allChoices.add("Pick ingredient");

        IngredientSpinnerAdapter adapter = new IngredientSpinnerAdapter(getContext(), R.layout.spinner_item, allChoices);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        this.inputSpinner.setAdapter(adapter);

        // deselects anything
        this.inputSpinner.setSelection(adapter.getCount(), false);

        // The placeholder is shown in blue on the active background, prompting a pick.
        TextView t = (TextView) this.inputSpinner.getSelectedView();
        t.setTextColor(getResources().getColor(R.color.blue));
        inputSpinner.setBackground(getResources().getDrawable(R.drawable.rounded_bg_10_active_view));
        this.inputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView t = (TextView) view;
                if (t == null) {
                    return;
                }

                String selected = (String) parent.getItemAtPosition(position);

                // A pick that names an ingredient switches this view to that ingredient: the
                // spinner is hidden, the pick is stored as the ingredient's input guess,
                // setIngredient rebuilds the view, and the callback is told. Any other pick is
                // coloured wrong and reported as unmatched.
                if (ingredients.keySet().contains(selected)) {
                    inputSpinner.setEnabled(false);
                    inputSpinner.setVisibility(INVISIBLE);
                    Ingredient ingredient = ingredients.get(selected);

                    ingredient.setInputGuess(selected);
                    setIngredient(callback, ingredient, choices);
                    callback.onInputChosen(selected);
                } else {
                    setResultColour(parent, t, position, false);
                    callback.onInputUnmatched(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores an earlier pick by its position in allChoices; the listener is already attached
        // at this point.
        if (inputGuess != null && !inputGuess.equals("")) {
            int index = allChoices.indexOf(inputGuess);
            inputSpinner.setSelection(index, false);
        }
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    /**
     * Shows one known ingredient. It clears ingredientsByName and the result side, then branches
     * on clue type: SYN, ABBR and GIVEN get a substitute list and spinner, and other types get the
     * input spinner followed by the wordplay result. A non-null choices list is copied; when it is
     * null, the earlier inputChoices is kept.
     */
    public void setIngredient(IngredientCallback callback, Ingredient ingredient, List<String> choices) {
        ingredientsByName = null;
        this.inputSpinner.setEnabled(true);
        this.resultText.setVisibility(View.INVISIBLE);
        this.resultSpinner.setVisibility(View.INVISIBLE);

        this.callback = callback;
        this.ingredient = ingredient;

        if (choices != null) {
            this.inputChoices = new ArrayList<>();
            this.inputChoices.addAll(choices);
        }

        // For these types the result is a substitute word chosen from a list rather than built by
        // wordplay.
        if (this.ingredient.clueType == ClueTypes.SYN
                || this.ingredient.clueType == ClueTypes.ABBR || this.ingredient.clueType == ClueTypes.GIVEN) {
            // Set up spinner for exotic wordplay types which don't have a wordplay result
            // show input spinner if there are input choices
            if (inputChoices != null) {
                setupInputSpinner();
            } else {
                // If no input selection then show the input text
                this.inputText.setVisibility(View.VISIBLE);
                this.inputText.setText(this.ingredient.getInput());
            }

            // match this answer choice
            substituteChoices = LearnCrosswordActivity.synonyms.getWords(this.ingredient.getInput(), false);
            // Candidates are the synonyms and abbreviations of the input. Example: one synonym and
            // no abbreviations give a size of 1, so the real result is added, leaving two options
            // before deduplication.
            substituteChoices.addAll(LearnCrosswordActivity.abbreviations.findWords(this.ingredient.getInput()));

            if (ingredient.clueType == ClueTypes.GIVEN || substituteChoices.size() <= 1) {
                // add the result for given wordplay, or when there are too few choices
                substituteChoices.add(this.ingredient.result);
            }

            // remove duplicates
            substituteChoices = new ArrayList<>(new LinkedHashSet(substituteChoices));

            // shuffle the choices each time, so they always appear to be a different order
            Collections.shuffle(substituteChoices);

            // Load the spinner for exotic wordplay types once we know the input has been correctly selected
            if (this.ingredient.inputIsCorrect()) {
                // Until the input is correct the result side stays hidden; the listener in
                // setupInputSpinner calls setupSubstituteSpinner later.
                setupSubstituteSpinner();
            } else {
                // Hide the result sign which would otherwise be next to the result spinner
                this.resultText.setVisibility(View.INVISIBLE);
            }
        } else {
            // For other types the input is picked first, and the wordplay result appears only once
            // the input is correct.
            setupInputSpinner();

            // If input is correct then set up interaction for the wordplay view
            if (this.ingredient.inputIsCorrect()) {
                setupWordplayResult();
            }
        }
    }

    /**
     * Appends the placeholder to substituteChoices itself, so setIngredient must have rebuilt that
     * list first; a previous result guess is reselected by its index.
     */
    private void setupSubstituteSpinner() {
        // show the spinner to set the substitute value
        this.resultSpinner.setOnItemSelectedListener(null);

        this.resultSpinner.setVisibility(View.VISIBLE);

        // need to do this, else the spinner is halfway down ...
        this.resultText.setVisibility(View.INVISIBLE);

        substituteChoices.add("Pick substitute");
        IngredientSpinnerAdapter adapter = new IngredientSpinnerAdapter(getContext(), R.layout.spinner_item, substituteChoices);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        resultSpinner.setAdapter(adapter);

        // deselects anything
        this.resultSpinner.setSelection(adapter.getCount(), false);
        TextView t = (TextView) resultSpinner.getSelectedView();
        t.setTextColor(getResources().getColor(R.color.blue));

        resultSpinner.setBackground(getResources().getDrawable(R.drawable.rounded_bg_10_active_view));

        this.resultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView t = (TextView) view;
                if (t == null) {
                    return;
                }

                String selected = (String) parent.getItemAtPosition(position);

                // The placeholder is ignored. A real pick is stored, coloured by a
                // case-insensitive match with the result, and reported.
                if (!selected.equalsIgnoreCase("Pick substitute")) {
                    ingredient.setResultGuess(selected);
                    boolean correct = selected.equalsIgnoreCase(ingredient.result);
                    setResultColour(parent, t, position, correct);
                    callback.onSubstituteChosen(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        String guess = ingredient.getResultGuess();
        if (guess != null && !guess.equals("")) {
            int index = substituteChoices.indexOf(guess);
            resultSpinner.setSelection(index, false);
        }
    }

    /**
     * inputChoices must be set when the input is neither derived nor correct, since the spinner is
     * built from it.
     */
    private void setupInputSpinner() {
        inputSpinner.setOnItemSelectedListener(null);

        // A derived ingredient's input is the results of the ingredients it comes from, each
        // followed by a space, so results CAT and DOG read "CAT DOG ". A correct input is shown as
        // fixed text on the correct colour.
        if (this.ingredient.isDerived() || this.ingredient.inputIsCorrect()) {
            String inputText = this.ingredient.getInput();

            if (this.ingredient.isDerived()) {
                inputText = "";
                for (Ingredient i : this.ingredient.derivedFromIngredients) {
                    inputText += i.result + " ";
                }
            }

            // show the input as fixed text
            this.inputText.setVisibility(View.VISIBLE);
            this.inputText.setText(inputText);
            this.inputText.getBackground().setColorFilter(correctColour, PorterDuff.Mode.SRC_IN);
            this.inputText.setTextColor(Color.BLACK);
        } else {
            // show the input spinner
            this.inputSpinner.setVisibility(View.VISIBLE);

            // Appended to the copy made in setIngredient, so it sits last. A later call that kept
            // this copy drops the earlier placeholder first, so there is only ever one.
            inputChoices.remove("Pick ingredient");
            inputChoices.add("Pick ingredient");
            IngredientSpinnerAdapter adapter = new IngredientSpinnerAdapter(getContext(), R.layout.spinner_item, inputChoices);

            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            this.inputSpinner.setAdapter(adapter);

            // deselects anything
            inputSpinner.setSelection(adapter.getCount(), false);
            TextView t = (TextView) inputSpinner.getSelectedView();
            t.setTextColor(getResources().getColor(R.color.blue));
            inputSpinner.setBackground(getResources().getDrawable(R.drawable.rounded_bg_10_active_view));
            inputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View textView, int position, long id) {
                    TextView t = (TextView) textView;
                    if (t == null) {
                        return;
                    }
                    String selected = (String) parent.getItemAtPosition(position);

                    // The pick is stored even when wrong, so a later setIngredient can restore it.
                    ingredient.setInputGuess((String) parent.getItemAtPosition(position));

                    // if its correct then disable the spinner
                    if (selected.equalsIgnoreCase(ingredient.getInput())) {
                        // Once the input is correct the spinner is disabled, which fixes the
                        // choice.
                        inputSpinner.setEnabled(false);
                    }

                    setResultColour(parent, t, position, selected.equalsIgnoreCase(ingredient.getInput()));

                    // show result now input is correct
                    if (ingredient.getInputGuess().equalsIgnoreCase(ingredient.getInput())) {
                        // A correct input moves on to the result side that matches the clue type.
                        if (ingredient.clueType == ClueTypes.SYN
                                || ingredient.clueType == ClueTypes.ABBR || ingredient.clueType == ClueTypes.GIVEN) {
                            setupSubstituteSpinner();
                        } else {
                            setupWordplayResult();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Reselects a stored input guess by its position in inputChoices.
            String guess = ingredient.getInputGuess();
            if (guess != null && !guess.equals("")) {
                int index = inputChoices.indexOf(guess);
                inputSpinner.setSelection(index, false);
            }
        }
    }

    /**
     * Result side for built wordplay: a text prompt that, for types other than SYN, ABBR and
     * GIVEN, reports taps through onWordplayClicked.
     */
    private void setupWordplayResult() {
        this.resultSpinner.setVisibility(View.INVISIBLE);

        // Show a prompt until a result has been chosen
        resultText.setText(R.string.pick_wordplay);
        resultText.setTextColor(getResources().getColor(R.color.blue));

        resultText.setBackground(getResources().getDrawable(R.drawable.rounded_bg_10_active_view));
        resultText.setVisibility(View.VISIBLE);
        if (ingredient.clueType != ClueTypes.SYN
                && ingredient.clueType != ClueTypes.ABBR && ingredient.clueType != ClueTypes.GIVEN) {
            resultText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onWordplayClicked();
                }
            });
        }

        // If there is a result then show it
        if (ingredient.getResultGuess().matches(".*[a-zA-Z]+.*")) {
            // A result guess counts only if it holds a letter, and getResultGuess must not be null
            // here. Dots are stripped for display, so C.A.T shows CAT: green with black text when
            // correct, red with white text when not.
            resultText.setText(ingredient.getResultGuess().replace(".", ""));

            if (ingredient.resultIsCorrect()) {
                resultText.setBackground(getResources().getDrawable(R.drawable.rounded_bg_10_green));
                resultText.setTextColor(Color.BLACK);

            } else {
                resultText.setBackground(getResources().getDrawable(R.drawable.rounded_bg_10_red));
                resultText.setTextColor(Color.WHITE);
            }
        } else if (ingredient.inputIsCorrect()) {
            // With no result yet but a correct input, the input is tinted correct and the prompt
            // stays visible; otherwise the result side is hidden.
            inputText.getBackground().setColorFilter(correctColour, PorterDuff.Mode.SRC_IN);
            inputText.setTextColor(Color.BLACK);
            resultText.setVisibility(View.VISIBLE);
        } else {
            resultText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tints the spinner's own background with SRC_IN, so the drawable keeps its shape and only its
     * colour changes; the text colour is set for contrast.
     */
    private void setResultColour(AdapterView view, TextView t, int position, boolean correct) {
        if (correct) {
            view.getBackground().setColorFilter(correctColour, PorterDuff.Mode.SRC_IN);
            t.setTextColor(Color.BLACK);
        } else {
            view.getBackground().setColorFilter(incorrectColour, PorterDuff.Mode.SRC_IN);
            t.setTextColor(Color.WHITE);
        }
    }

    /**
     * Events from this view to its owner: the wordplay prompt tapped, an ingredient chosen or an
     * unmatched pick in setupInput, and a substitute picked.
     */
    public interface IngredientCallback {
        public void onWordplayClicked();
        public void onInputChosen(String guess);
        public void onInputUnmatched(String guess);
        public void onSubstituteChosen(String guess);
    }
}
