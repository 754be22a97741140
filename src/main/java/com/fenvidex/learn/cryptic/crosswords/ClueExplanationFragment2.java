/*
 * Shows one cryptic clue as a set of dropdowns for picking its indicator, definition and
 * connector, up to four ingredient views and the answer tiles. onCreateView loads saved guesses
 * first, then builds one shuffled option list from the explanation: the joined indicators, the
 * definition, the non-derived ingredient inputs and the joined connectors. refreshViews gives each
 * spinner and ingredient view its own copy of that list. Every pick is written back onto the
 * explanation object, which saveGuesses turns into a comma-separated note on pause and loadGuesses
 * parses again. Derived ingredients stay hidden until every ingredient they come from has a
 * correct result.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.fenvidex.learn.cryptic.crosswords.data.CaseInsensitiveWordMap;
import com.fenvidex.learn.cryptic.crosswords.data.Connector;
import com.fenvidex.learn.cryptic.crosswords.data.Indicator;
import com.fenvidex.learn.cryptic.crosswords.data.Ingredient;
import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClueExplanationFragment2 extends ProgressFragment {
    private CaseInsensitiveWordMap clueData;
    AnswerView answerView;

    private IngredientView ingredientView1;
    private IngredientView ingredientView2;
    private IngredientView ingredientView3;
    private IngredientView ingredientView4;
    private static final String TAG = "m";
    /**
     * Choices shared by every chooser, rebuilt in onCreateView; the spinners copy it before adding
     * "(none)" or a prompt, so those extras never reach this list.
     */
    List<String> options = new ArrayList<>();
    /**
     * Static because the static highlightSpinnerItem reads them; they stay 0 until the first
     * onCreate resolves the resources.
     */
    static int correctColor;
    static int incorrectColor;

    /**
     * The section and data are put straight into fields rather than an argument Bundle, so a
     * fragment the system recreates has a null section; onCreateView and onPause check for that.
     */
    public static ClueExplanationFragment2 newInstance(ProgressNode section, CaseInsensitiveWordMap clueData) {
        ClueExplanationFragment2 f = new ClueExplanationFragment2();
        f.section = section;
        f.clueData = clueData;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        correctColor = getResources().getColor(R.color.correct);
        incorrectColor = getResources().getColor(R.color.incorrect);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_clueexplanationpage, container, false);

        if(section!=null){
            // Must run before refreshViews so the spinners and ingredient views find the restored
            // guesses on the explanation.
            loadGuesses();

            LearnCrosswordActivity act = (LearnCrosswordActivity)getActivity();
            act.bottomToolbar.setVisibility(View.VISIBLE);

            answerView = v.findViewById(R.id.answerTiles);
            // The tiles stay hidden until layoutTiles has placed them on the first layout pass,
            // then appear 50 ms later.
            answerView.setVisibility(View.INVISIBLE);
            if (section != null && section.clueExplanation !=null) {
                String correctAnswer = section.clueExplanation.explanation.answer;

                answerView.setupTiles(getActivity(), correctAnswer, false, false, false);
                answerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes layoutTiles run only once, not on
                        // every later layout pass.
                        answerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        answerView.layoutTiles();
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                answerView.setVisibility(View.VISIBLE);
                            }
                        }, 50);
                    }
                });
                // A progress of 100 means the clue was finished, so the tiles are filled with the
                // answer; any other value marks the section as not completed.
                if (getProgress() == 100) {
                    answerView.setGuess(correctAnswer);
                } else {

                    saveCompleted(false);

                }
            }

            final TextView clueView = v.findViewById(R.id.clueText);
            clueView.setText(section.clueExplanation.explanation.clue);


            // All indicators are joined into one option, for example "about,broken". The indicator
            // spinner counts a guess as correct only when it equals this whole joined text,
            // ignoring case. The options are built afresh each time the view is created.
            options.clear();
            String corrIndicators="";

            for(Indicator i: section.clueExplanation.explanation.indicators){
                corrIndicators+=i.indicator+",";
            }
            // Drops the trailing comma, for example "about,broken," becomes "about,broken".
            if(corrIndicators.endsWith(",")){
                corrIndicators = corrIndicators.substring(0, corrIndicators.length()-1);
            }

            if(!corrIndicators.equalsIgnoreCase("")){
                options.add(corrIndicators);
            }else{
                // Reached when the joined text is empty, for example one indicator whose text is
                // "" gives "," and then "". Renaming it makes the later answer check join
                // "(none)", which matches the "(none)" option.
                section.clueExplanation.explanation.indicators.get(0).indicator="(none)";
                options.add("(none)");
            }

            options.add(section.clueExplanation.explanation.definition);

            for (Ingredient ingredient : section.clueExplanation.explanation.ingredients) {
                // Derived ingredients are built from other ingredients, so only the inputs of the
                // others are offered as choices.
                if (ingredient.getInput() != null && !ingredient.isDerived())
                    options.add(ingredient.getInput());
            }
            String corrConnector;
            corrConnector="";

            if (section.clueExplanation.explanation.connectors != null && !section.clueExplanation.explanation.connectors.isEmpty()) {
                for(Connector con: section.clueExplanation.explanation.connectors){
                    corrConnector+=con.connector+",";
                }
            }

            if(corrConnector.endsWith(",")){
                corrConnector = corrConnector.substring(0, corrConnector.length()-1);
            }

            // Added only when there is connector text; the connector chooser adds its own
            // "(none)".
            if(!corrConnector.isEmpty()) {
                options.add(corrConnector);
            }

            // Shuffled once, so every chooser starts from the same order; a chooser that adds
            // "(none)" shuffles its own copy again.
            Collections.shuffle(options);

            refreshViews(v);
            // Must follow refreshViews, which assigns the ingredient view fields and hides the
            // derived ones.
            showDerivedIngredients();

            // On the first layout of the first ingredient view, an unseen celebration fires and
            // the section is saved as completed.
            if (!section.score.getSparklesShown() && answerView.isSolved()) {

                    ingredientView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ingredientView1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            celebrate(ingredientView1, 20);
                            saveCompleted(true);
                        }
                    });


            }
        }
        return v;
    }

    /**
     * Binds one ingredient to its view. Derived ingredients start INVISIBLE for
     * showDerivedIngredients to reveal. Derived ingredients and those whose input is already right
     * get the full ingredient display. The rest get an input chooser over the remaining inputs. A
     * chosen input is removed from the other views' choosers and stored as the guess.
     */
    private void bindIngredient(final Ingredient ingredient, final IngredientView ingredientView, final Map<String, Ingredient> inputIngredients, final List<String> options) {
        ingredientView.setVisibility(View.INVISIBLE);

        if (!ingredient.isDerived()) {
            ingredientView.setVisibility(View.VISIBLE);
        }

        if (ingredient.isDerived() || ingredient.inputIsCorrect()) {
            // normal ingredient
            ingredientView.setIngredient(new IngredientView.IngredientCallback() {
                @Override
                public void onSubstituteChosen(String substitute) {
                    // Each correct substitute may complete the sources of a derived ingredient, so
                    // the derived views are checked again.
                    if(ingredient.resultIsCorrect())
                        showDerivedIngredients();
                }

                @Override
                public void onWordplayClicked() {
                    LearnCrosswordActivity act = (LearnCrosswordActivity)getActivity();
                    act.showWordplay(section, ingredient);
                }

                @Override
                public void onInputChosen(String input) {

                }

                @Override
                public void onInputUnmatched(String input) {

                }
            }, ingredient, options);
        } else {
            // input not yet correct: listen for changes
            ingredientView.setupInput(new IngredientView.IngredientCallback() {
                @Override
                public void onSubstituteChosen(String substituteGuess) {

                    if(ingredient.resultIsCorrect())
                        showDerivedIngredients();
                }

                @Override
                public void onWordplayClicked() {
                    LearnCrosswordActivity act = (LearnCrosswordActivity)getActivity();
                    act.showWordplay(section, ingredient);
                }

                @Override
                public void onInputChosen(String input) {
                    // The other choosers are trimmed before the guess is stored.
                    propagateGuess(ingredientView, input);
                    ingredient.setInputGuess(input);
                }

                @Override
                public void onInputUnmatched(String input) {
                    // An input that matches no ingredient is still stored, so saveGuesses keeps
                    // it.
                    ingredient.setInputGuess(input);
                }
            }, options, inputIngredients, ingredient.getInputGuess());
        }
    }

    /**
     * Removes the picked input from the choosers of the other views still waiting for an input
     * (getIngredient() is null), so one input cannot be given to two ingredients. The view that
     * made the pick and unassigned fields are skipped.
     */
    private void propagateGuess(IngredientView ingredientView, final String input) {

        if (ingredientView1 != null && ingredientView1 != ingredientView && ingredientView1.getIngredient() == null) {
            ingredientView1.removeFromInputSpinner(input);
        }
        if (ingredientView2 != null && ingredientView2 != ingredientView && ingredientView2.getIngredient() == null) {
            ingredientView2.removeFromInputSpinner(input);
        }
        if (ingredientView3 != null && ingredientView3 != ingredientView && ingredientView3.getIngredient() == null) {
            ingredientView3.removeFromInputSpinner(input);
        }
        if (ingredientView4 != null && ingredientView4 != ingredientView && ingredientView4.getIngredient() == null) {
            ingredientView4.removeFromInputSpinner(input);
        }
    }

    /**
     * Fills the connector chooser. The old listener is cleared first, so setting the adapter and
     * the prompt selection cannot fire it and overwrite the stored guess.
     */
    private void setupConnectorSpinner(final View v, List<String> options) {

        final Spinner spinner =  v.findViewById(R.id.connectorDropdown);
        spinner.setOnItemSelectedListener(null);

        List<String> list = new ArrayList<String>();
        list.addAll(options);

        // "(none)" is always offered here, with the copy reshuffled so it takes a random place.
        if(!list.contains("(none)")){
            list.add("(none)");
            Collections.shuffle(list);
        }

        // The prompt is appended after any shuffle, so it always stays after the real choices.
        list.add("Pick connector");

        IngredientSpinnerAdapter dataAdapter = new IngredientSpinnerAdapter(getContext(), R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(dataAdapter.getCount(), false);
        ((TextView) spinner.getSelectedView()).setTextColor(getResources().getColor(R.color.blue));
        spinner.setBackground(getResources().getDrawable(R.drawable.rounded_bg_10_active_view));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The answer is rebuilt on each pick by joining the connectors, for example "and"
                // and "with" give "and,with"; the pick must equal that whole text, ignoring case.
                String  ansConnectors="";

                for(Connector it: section.clueExplanation.explanation.connectors){
                    ansConnectors+=it.connector+",";
                }

                if(ansConnectors.endsWith(",")){
                    ansConnectors = ansConnectors.substring(0, ansConnectors.length()-1);
                }

                String guessRes = (String)parent.getItemAtPosition(position);
                // Stored even when wrong, so the pick survives a pause through saveGuesses.
                section.clueExplanation.explanation.connectorGuess = guessRes;
                // With no connectors the joined answer is "", so only "(none)" counts as correct.
                if(ansConnectors.isEmpty() && guessRes.equals("(none)"))
                    highlightSpinnerItem(parent, (TextView) view, position, true, false);
                else
                    highlightSpinnerItem(parent, (TextView)view, position, guessRes.equalsIgnoreCase(ansConnectors), false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Restored after the new listener is attached, so the restored pick is also coloured as
        // right or wrong.
        String connectorGuess = section.clueExplanation.explanation.connectorGuess;
        if(connectorGuess !=null && !connectorGuess.equals("")){
            spinner.setSelection(list.indexOf(connectorGuess), false);
        }
    }

    /**
     * Same pattern as the connector chooser, but "(none)" is taken out, and a pick is correct only
     * when it equals the definition, ignoring case.
     */
    protected void setupDefinitionSpinner(final View v, List<String> options) {
        final Spinner spinner =  v.findViewById(R.id.definitionDropdown);
        spinner.setOnItemSelectedListener(null);

        List<String> list = new ArrayList<>();
        list.addAll(options);

        list.remove("(none)");
        list.add("Pick definition");

        IngredientSpinnerAdapter dataAdapter = new IngredientSpinnerAdapter(getContext(), R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(dataAdapter.getCount(), false);
        ((TextView) spinner.getSelectedView()).setTextColor(getResources().getColor(R.color.blue));
        spinner.setBackground(getResources().getDrawable(R.drawable.rounded_bg_10_active_view));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String guessDef;
                guessDef = (String)parent.getItemAtPosition(position);
                section.clueExplanation.explanation.definitionGuess = guessDef;
                highlightSpinnerItem(parent, (TextView)view, position, guessDef.equalsIgnoreCase(section.clueExplanation.explanation.definition), false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        String definitionGuess = section.clueExplanation.explanation.definitionGuess;
        if(definitionGuess!=null && !definitionGuess.equals("")){
            spinner.setSelection(list.indexOf(definitionGuess));
        }
    }

    /**
     * Same pattern as the connector chooser. A pick is correct only when it equals all the
     * indicators joined with commas, ignoring case.
     */
    protected void setupIndicatorSpinner(final View v, List<String> options) {

        final Spinner spinner =  v.findViewById(R.id.indicatorDropdown);
        spinner.setOnItemSelectedListener(null);

        List<String> list = new ArrayList<>();
        list.addAll(options);

        boolean hasNoneInput = false;

        // Looks for a non-derived ingredient whose input is the literal "(none)", ignoring case.
        for(Ingredient ing: section.clueExplanation.explanation.ingredients){
            if(ing.getInput()!=null && !ing.isDerived()){
                if(ing.getInput().equalsIgnoreCase("(none)")){
                    hasNoneInput = true;
                    break;
                }
            }
        }

        // "(none)" is offered when such an input exists or when ClueTypeSelector.isValidClueShape
        // returns true for the section's year and month.
        if (hasNoneInput  ||ClueTypeSelector.isValidClueShape(section.year, section.month)) {
            if (!list.contains("(none)")) {
                list.add("(none)");
                Collections.shuffle(list);

            }
        }

        list.add("Pick indicator");

        IngredientSpinnerAdapter dataAdapter = new IngredientSpinnerAdapter(getContext(), R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(dataAdapter.getCount(), false);
        ((TextView) spinner.getSelectedView()).setTextColor(getResources().getColor(R.color.blue));
        spinner.setBackground(getResources().getDrawable(R.drawable.rounded_bg_10_active_view));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String corrIndicators="";
                for(Indicator ind: section.clueExplanation.explanation.indicators){
                    corrIndicators+=ind.indicator+",";
                }

                if(corrIndicators.endsWith(",")){
                    corrIndicators = corrIndicators.substring(0, corrIndicators.length()-1);
                }

                String guessRes = (String)parent.getItemAtPosition(position);
                section.clueExplanation.explanation.indicatorGuess = guessRes;
                highlightSpinnerItem(parent, (TextView)view, position, guessRes.equalsIgnoreCase(corrIndicators), false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        String indicatorGuess = section.clueExplanation.explanation.indicatorGuess;
        if(indicatorGuess!=null && !indicatorGuess.equals("")){
            spinner.setSelection(list.indexOf(indicatorGuess), false);
        }
    }

    public void saveGuesses() {
        // indicator,definition,connector, then input,result,type for each ingredient. A comma
        // inside a pick, as in the joined option "about,broken", is kept as ';' so the fields do
        // not shift; loadGuesses turns it back.
        StringBuilder guesses = new StringBuilder();
        // String.valueOf turns an unset guess into the text "null", which the pattern below
        // empties.
        guesses.append(String.valueOf(section.clueExplanation.explanation.indicatorGuess).replace(",", ";"));
        guesses.append(",");
        guesses.append(String.valueOf(section.clueExplanation.explanation.definitionGuess).replace(",", ";"));
        guesses.append(",");
        guesses.append(String.valueOf(section.clueExplanation.explanation.connectorGuess).replace(",", ";"));
        guesses.append(",");

        for (Ingredient ingredient : section.clueExplanation.explanation.ingredients) {
            guesses.append(ingredient.getInputGuess().replace(",", ";"));
            guesses.append(",");
            guesses.append(ingredient.getResultGuess());
            guesses.append(",");
            guesses.append(ingredient.getTypeGuess());
            guesses.append(",");
        }

        String ud = guesses.toString();
        // Removes the final comma, so one ingredient gives exactly six fields.
        ud = ud.substring(0, ud.length() - 1);
        // Every field that is just "null" becomes empty. For example "about,null,null,ape,null,null"
        // is saved as "about,,,ape,,", so unset guesses reload as empty strings, while a word
        // such as "annulled" stays whole.
        ud = ud.replaceAll("(?<=^|,)null(?=,|$)", "");
        super.saveNote(ud);
    }

    /**
     * Reads the note back onto the explanation. A note like "about,,,ape,," splits into six fields
     * because the -1 limit keeps trailing empty strings, which the loop needs to find each triple.
     */
    private void loadGuesses() {
        String ud = section.score.getUserData();
        if (ud != null) {

            String [] arrStr = ud.split(",", -1);
            try {
                // Fewer than four fields holds no ingredient data, so nothing is restored; an
                // empty note gives one field.
                if (arrStr.length > 3) {
                    // saveGuesses kept each comma inside a pick as ';'.
                    section.clueExplanation.explanation.indicatorGuess = arrStr[0].replace(";", ",");
                    section.clueExplanation.explanation.definitionGuess = arrStr[1].replace(";", ",");
                    section.clueExplanation.explanation.connectorGuess = arrStr[2].replace(";", ",");

                    // i walks the triples from index 3 and j the ingredients, for example nine
                    // fields give i = 3 and 6 for ingredients 0 and 1.
                    for (int i = 3, j = 0; i < arrStr.length; i += 3, j++) {

                        section.clueExplanation.explanation.ingredients.get(j).setInputGuess(arrStr[i].replace(";", ","));
                        section.clueExplanation.explanation.ingredients.get(j).setResultGuess(arrStr[i + 1]);

                        // Five fields means only an input and result were stored for a single
                        // ingredient, so reading i + 2 would run past the end.
                        if (arrStr.length==5){
                            // no type guess stored: use the ingredient's own type
                            Ingredient ingredient = section.clueExplanation.explanation.ingredients.get(j);
                            ingredient.setTypeGuess(ingredient.typeStr);

                        }else
                            section.clueExplanation.explanation.ingredients.get(j).setTypeGuess(arrStr[i + 2]);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // A triple cut short, or more triples than ingredients, throws here, and all
                // guesses are cleared. clearGuesses reloads from "", which yields one field, so
                // this cannot repeat.
                Crashlytics.log("Problem parsing: ud=("+ud+") reseting userdata.... ");
                Crashlytics.logException(e);

                clearGuesses();
            }
        }
    }

    /**
     * Colours a chooser after a pick: blue text without a tint for the default at position 0,
     * otherwise a correct or incorrect background tint. The calls in this class pass isDefault as
     * false.
     */
    static void highlightSpinnerItem(AdapterView<?> parent, TextView view, int position, boolean isCorrect, boolean isDefault) {

        if (position == 0 && isDefault) {
            view.setTextColor(Color.BLUE);
            parent.getBackground().clearColorFilter();
        } else if (isCorrect) {
            // SRC_IN replaces the background drawable's colour while keeping its shape.
            parent.getBackground().setColorFilter(correctColor, PorterDuff.Mode.SRC_IN);
            view.setTextColor(Color.BLACK);
        } else {
            parent.getBackground().setColorFilter(incorrectColor, PorterDuff.Mode.SRC_IN);
            view.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guesses are saved as a note whenever the fragment pauses. Without a section, as when
        // the system recreates the fragment, there are none.
        if (section != null) {
            saveGuesses();
        }
    }

    /**
     * Needs the fragment's view, because the choosers and ingredient views are rebuilt on it after
     * the guesses are cleared.
     */
    public void resetClue() {
        clearGuesses();
        refreshViews(getView());
        answerView.setGuess("");
        answerView.readGuessFromTiles();
    }

    public void clearGuesses() {
        // Loading from the empty note restores nothing, so the blanking below decides the state.
        section.score.setUserData("");
        loadGuesses();
        section.clueExplanation.explanation.indicatorGuess="";
        section.clueExplanation.explanation.definitionGuess="";
        section.clueExplanation.explanation.connectorGuess="";

        for(Ingredient in: section.clueExplanation.explanation.ingredients){
            in.setInputGuess(null);
            in.setResultGuess(null);
            in.setTypeGuess(null);
        }

        // Marks the section not completed and saves progress 0 with an empty note.
        saveCompleted(false);
        saveProgressWithNote(0, "");
    }

    public void refreshViews(View v) {
        // A finished clue shows its correct answers: the indicators and the connectors each joined
        // as their option is, for example "about,broken", with "(none)" when there are no
        // connectors.
        if (section.score.getPercentage() == 100) {
            if(section.clueExplanation.explanation.indicators!=null && !section.clueExplanation.explanation.indicators.isEmpty()) {
                String correctIndicator = "";
                for (Indicator ind : section.clueExplanation.explanation.indicators) {
                    correctIndicator += ind.indicator + ",";
                }
                // Safe to cut one character because the list was checked to be non-empty.
                correctIndicator = correctIndicator.substring(0, correctIndicator.length() - 1);
                section.clueExplanation.explanation.indicatorGuess = correctIndicator;
                section.clueExplanation.explanation.indicators.get(0).indicatorGuess = correctIndicator;
            }

            section.clueExplanation.explanation.definitionGuess=section.clueExplanation.explanation.definition;

            if (section.clueExplanation.explanation.connectors != null && !section.clueExplanation.explanation.connectors.isEmpty()) {
                String correctConnector = "";
                for (Connector con : section.clueExplanation.explanation.connectors) {
                    correctConnector += con.connector + ",";
                }
                section.clueExplanation.explanation.connectorGuess = correctConnector.substring(0, correctConnector.length() - 1);
            } else {
                section.clueExplanation.explanation.connectorGuess = "(none)";
            }
            for (Ingredient i : section.clueExplanation.explanation.ingredients) {
                // Each ingredient shows its correct input and result, so bindIngredient treats its
                // input as already right.
                i.setInputGuess(i.getInput());
                i.setResultGuess(i.result);
            }
        }

        setupIndicatorSpinner(v, options);
        setupDefinitionSpinner(v, options);
        // The connector chooser exists only from chapter 2 on. Otherwise its
        // container is made INVISIBLE, which keeps its space in the layout.
        boolean offerConnector = ClueTypeSelector.hasAtLeastTwoParts(section.year, section.month);
        if(offerConnector){
            setupConnectorSpinner(v, options);
        }else{
            v.findViewById(R.id.connectorContainer).setVisibility(View.INVISIBLE);
        }

        // The input choices are the options without "(none)" and without the inputs already solved
        // or derived. Unsolved ingredients are mapped by input; with inputs "ape" and "cat" and
        // only "cat" solved, the chooser offers "ape" and the map holds "ape".
        List<String> inputs = new ArrayList<>();
        inputs.addAll(options);
        inputs.remove("(none)");
        Map<String, Ingredient> inputIngredients = new HashMap<>();

        for (Ingredient i : section.clueExplanation.explanation.ingredients) {
            if (!i.isDerived() && !i.inputIsCorrect()) {
                inputIngredients.put(i.getInput(), i);
            } else
                inputs.remove(i.getInput());
        }

        // Ingredients are bound to the four views by position; a fifth or later ingredient gets no
        // view.
        int counter = 0;
        for (Ingredient ing : section.clueExplanation.explanation.ingredients) {
            counter += 1;
            switch (counter) {
                case 1:
                    ingredientView1 = v.findViewById(R.id.ingredientView1);
                    bindIngredient(ing, ingredientView1, inputIngredients, inputs);
                    break;
                case 2:
                    ingredientView2 = v.findViewById(R.id.ingredientView2);
                    bindIngredient(ing, ingredientView2, inputIngredients, inputs);
                    break;
                case 3:
                    ingredientView3 = v.findViewById(R.id.ingredientView3);
                    bindIngredient(ing, ingredientView3, inputIngredients, inputs);
                    break;
                case 4:
                    ingredientView4 = v.findViewById(R.id.ingredientView4);
                    bindIngredient(ing, ingredientView4, inputIngredients, inputs);
                    break;
            }
        }
    }

    /**
     * derivedFrom holds indexes into the ingredient list. For example, an ingredient in third
     * place derived from {0, 1} becomes visible once ingredients 0 and 1 both have correct
     * results. Views are only ever made visible here, never hidden.
     */
    private void showDerivedIngredients() {
        int counter = 0;
        for (Ingredient ing : section.clueExplanation.explanation.ingredients) {
            counter += 1;
            if (ing.isDerived()) {
                Integer[] source = ing.derivedFrom;
                boolean isReady = true;
                for (int ingId : source) {
                    if (!section.clueExplanation.explanation.ingredients.get(ingId).resultIsCorrect())
                        isReady = false;
                }

                if (isReady) {
                    switch (counter) {
                        case 1:
                            ingredientView1.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            ingredientView2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            ingredientView3.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            ingredientView4.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the clue explanation menu group is shown while this fragment is active.
        menu.setGroupVisible(R.id.chapter_menu, false);
        menu.setGroupVisible(R.id.clue_explanation_menu, true);
        menu.setGroupVisible(R.id.puzzle_grid_menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_reset_clue:
                resetClue();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Fires four one-shot bursts from the view, so a call with 20 emits 80 particles, each living
     * 2000 ms.
     */
    public void celebrate(View view, int numParticles)
    {

        // One call per particle drawable, with the same numParticles and other arguments.
        new com.plattysoft.leonids.ParticleSystem(getActivity(), numParticles, R.drawable.particle_blue, 2000)
                .setSpeedRange(0.2f, 0.5f)
                .oneShot(view, numParticles);

        new com.plattysoft.leonids.ParticleSystem(getActivity(), numParticles, R.drawable.particle_green, 2000)
                .setSpeedRange(0.2f, 0.5f)
                .oneShot(view, numParticles);

        new com.plattysoft.leonids.ParticleSystem(getActivity(), numParticles, R.drawable.particle_yellow, 2000)
                .setSpeedRange(0.2f, 0.5f)
                .oneShot(view, numParticles);

        new com.plattysoft.leonids.ParticleSystem(getActivity(), numParticles, R.drawable.particle_red, 2000)
                .setSpeedRange(0.2f, 0.5f)
                .oneShot(view, numParticles);


    }

}
