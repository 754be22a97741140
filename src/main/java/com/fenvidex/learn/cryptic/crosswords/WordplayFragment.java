/*
 * Drives the page where the player works on one wordplay ingredient of a clue. onCreateView shows
 * the clue and ingredient, and fills the indicator and definition spinners with a shuffled mix of
 * the clue's indicators, definition, base ingredient inputs and connectors. It fills a dropdown
 * with the clue types for the section's year and month. Once the chosen type matches the
 * ingredient's clueType, showWordplayTool installs a type-specific AnimatedAnswerFragment. That
 * tool's callback copies the guess into the ingredient and saves guesses and a 0 or 100 score.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;
import com.fenvidex.learn.cryptic.crosswords.data.Connector;
import com.fenvidex.learn.cryptic.crosswords.data.Explanation;
import com.fenvidex.learn.cryptic.crosswords.data.Indicator;
import com.fenvidex.learn.cryptic.crosswords.data.Ingredient;
import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordplayFragment extends ClueExplanationFragment2 {

    private static final String TAG = "al";
    Ingredient ingredient;
    View toolContainer;
    public AnimatedAnswerFragment toolFragment = null;

    /**
     * section and ingredient are set only as fields. onCreateView leaves the page blank when
     * section is null, and needs ingredient whenever section is set.
     */
    public static WordplayFragment newInstance(ProgressNode section, Ingredient ingredient) {
        WordplayFragment f = new WordplayFragment();

        f.section = section;
        f.ingredient = ingredient;

        return f;
    }

    public WordplayFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_wordplaypage, container, false);
        if(section!=null) {
            toolContainer = v.findViewById(R.id.tool_fragment_container);
            TextView clueText = v.findViewById(R.id.clueText);
            clueText.setText(section.clueExplanation.explanation.clue);
            List<String> items = new ArrayList<>();
            TextView iText = v.findViewById(R.id.ingredientText);
            // The raw input is shown unless the ingredient has a display input, which then
            // overrides it.
            iText.setText(ingredient.getInput());
            if(ingredient.getDisplayInput()!=null)
                iText.setText(ingredient.getDisplayInput());

            // Indicators are joined into one spinner entry, and the trailing comma is stripped
            // afterwards: "about" and "mixed" give "about,mixed". With no indicators the entry is
            // an empty string, and it is still added.
            String iStr="";
            for(Indicator indicator : section.clueExplanation.explanation.indicators )
            {
                iStr += indicator.indicator + ",";
            }
            if(iStr.endsWith(","))
            {
                iStr = iStr.substring(0,iStr.length()-1);
            }

            items.add(iStr);

            items.add(section.clueExplanation.explanation.definition);

            // Derived ingredients are left out; only base inputs become choices.
            for( Ingredient ingredient : this.section.clueExplanation.explanation.ingredients)
            {
                if(!ingredient.isDerived()) {
                    items.add(ingredient.getInput());
                }
            }
            // Connectors are joined the same way, but the entry is added only when non-empty, so a
            // clue without connectors gets no blank choice.
            String cStr="";
            if(section.clueExplanation.explanation.connectors!=null  && !section.clueExplanation.explanation.connectors.isEmpty()) {
                for (Connector connector : section.clueExplanation.explanation.connectors) {
                    cStr += connector.connector + ",";
                }
            }
            if(cStr.endsWith(","))
            {
                cStr = cStr.substring(0,cStr.length()-1);
            }
            if(!cStr.isEmpty()) {
                items.add(cStr);
            }

            // Both spinners get the same shuffled list, so the order of items changes each time
            // the view is built.
            Collections.shuffle(items);
            setupIndicatorSpinner(v, items);
            setupDefinitionSpinner(v,items);

            List<ClueTypes> clueTypes = ClueTypeSelector.
                    getClueTypesFor(section.getYear(),section.getMonth());

            List<String> typeNames = new ArrayList<>();

            for(ClueTypes type : clueTypes) {
                typeNames.add(type.getPrettyName());
            }

            // With a single available type the guess is preset to it, so the dropdown below starts
            // on that type.
            if(typeNames.size()==1) {
                ingredient.setTypeGuess(typeNames.get(0));
            }
            setupWordplayDropdown(v,typeNames,ingredient);

            // A correct stored type guess opens the tool straight away. Otherwise the container
            // stays hidden until the dropdown listener reveals it.
            if(ingredient.isTypeCorrect()) {
                showWordplayTool(ingredient);
                toolContainer.setVisibility(View.VISIBLE);
                }
            else
            {
                toolContainer.setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }

    /**
     * The prompt is appended to the list passed in, so it is the last item and the caller's list
     * grows by one.
     */
    protected void setupWordplayDropdown(View view, List<String> items, Ingredient ingredient) {
        Spinner dropdown = view.findViewById(R.id.wordplayDropdown);
        // The old listener is cleared so the adapter setup and the initial prompt selection do not
        // reach the guess logic.
        dropdown.setOnItemSelectedListener(null);
        items.add("Pick wordplay");
        IngredientSpinnerAdapter adapter = new IngredientSpinnerAdapter(getContext(), R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        dropdown.setAdapter(adapter);
        // Set the selection to the last item i.e. the "Pick wordplay" item resulting in the default display.
        dropdown.setSelection(adapter.getCount(),false);
        TextView selectedView = (TextView) dropdown.getSelectedView();
        selectedView.setTextColor(getResources().getColor(R.color.blue));
        dropdown.setBackground(getResources().getDrawable(R.drawable.rounded_bg_10_active_view));


        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                // Every selection, right or wrong, is stored as the type guess.
                // valueOf(clueType.name()) yields the same constant, used here for its pretty
                // name.
                String selected = (String)parent.getItemAtPosition(pos);

                ingredient.setTypeGuess(selected);
                ClueTypes type = ClueTypes.valueOf(ingredient.clueType.name());
                boolean isCorrect = false;
                if(selected.equalsIgnoreCase(type.getPrettyName())) {
                    isCorrect = true;
                }
                highlightSpinnerItem(parent, (TextView) view, pos, isCorrect, false);

                if(selected.equalsIgnoreCase(type.getPrettyName()))
                {
                    // A correct choice locks the dropdown, so the open tool cannot be replaced by
                    // another type.
                    dropdown.setEnabled(false);
                    showWordplayTool(ingredient);

                    toolContainer.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // Restoring a saved guess changes the selection, which fires the listener again,
        // re-checking correctness and possibly opening the tool.
        String guess = ingredient.getTypeGuess();
        if(guess!=null && !guess.equals(""))
            dropdown.setSelection(items.indexOf(guess));

    }

    /**
     * Each tool's callback does the same work: it copies the tool's guess into the ingredient,
     * scores 100 if the tool reports correct and 0 otherwise, then saves guesses and score. The
     * callbacks read the toolFragment field when they run, so they refer to the tool installed
     * last.
     */
    private void showWordplayTool(Ingredient ingredient) {
        String guess = ingredient.getResultGuess();
        // The hidden and anagram tools get the saved result guess and the expected result. The
        // hidden tool also gets the input text to search.
        if(ingredient.clueType == ClueTypes.HIDDEN) {
            final WordplayFragment wordplay = this;
            toolFragment = HiddenTextFragment
                    .newInstance(section, guess, ingredient.getInput(), ingredient.result,
                            new OnResultChangedListener() {
                                @Override
                                public void onResultChanged() {
                                    ingredient.setResultGuess(toolFragment.getGuess());
                                    float score = 0.0f;
                                    if(toolFragment.isCorrect())
                                    {
                                        score = 100.0f;
                                    }
                                    wordplay.saveGuesses();
                                    wordplay.saveProgress(score);
                                }
                            });
        } else if (ingredient.clueType == ClueTypes.ANAGRAM) {
            final WordplayFragment wordplay = this;
            toolFragment = AnagramFragment
                    .newInstance(section, guess, ingredient.result,
                            new OnResultChangedListener() {
                                @Override
                                public void onResultChanged() {
                                    ingredient.setResultGuess(toolFragment.getGuess());
                                    float score = 0.0f;
                                    if(toolFragment.isCorrect())
                                    {
                                        score = 100.0f;
                                    }
                                    wordplay.saveGuesses();
                                    wordplay.saveProgress(score);
                                }
                            });
        } else if (ingredient.clueType == ClueTypes.SANDWICH) {
            // The sandwich tool gets one comma-joined guess: the results of the first two source
            // ingredients, then this one's. For example, "OU", "SE" and "HOUSE" give
            // "OU,SE,HOUSE". So at least two derivedFromIngredients are required.
            Explanation explanation = section.clueExplanation.explanation;
            guess = ingredient.derivedFromIngredients.get(0).getResultGuess() +
                    "," + ingredient.derivedFromIngredients.get(1).getResultGuess() + ","+ guess;
            final WordplayFragment wordplay = this;
            // The sandwich tool works on all the explanation's ingredients and its full answer,
            // not just this ingredient.
            toolFragment = CharadeAndSandwichFragment
                    .newInstance(ingredient.clueType, section, guess, explanation.ingredients,
                            explanation.answer, new OnResultChangedListener() {
                        @Override
                        public void onResultChanged() {
                            ingredient.setResultGuess(toolFragment.getGuess());
                            float score = 0.0f;
                            if(toolFragment.isCorrect())
                            {
                                score = 100.0f;
                            }
                            wordplay.saveGuesses();
                            wordplay.saveProgress(score);
                        }
                    }, true);
        } else if (ingredient.clueType == ClueTypes.DELETION) {
            final WordplayFragment wordplay = this;
            toolFragment = DeletionToolFragment.newInstance(section, ingredient,
              new OnResultChangedListener() {
                  @Override
                  public void onResultChanged() {
                      ingredient.setResultGuess(toolFragment.getGuess());
                      float score = 0.0f;
                      if(toolFragment.isCorrect())
                      {
                          score = 100.0f;
                      }
                      wordplay.saveGuesses();
                      wordplay.saveProgress(score);
                  }
              });
        } else if (ingredient.clueType == ClueTypes.CHARADE || ingredient.clueType == ClueTypes.REVERSAL) {
            Explanation explanation = section.clueExplanation.explanation;

            final WordplayFragment wordplay = this;
            toolFragment = ReversalFragment.
                    newInstance(ingredient.clueType, section, guess, ingredient,
                            explanation.answer, new OnResultChangedListener() {
                        @Override
                        public void onResultChanged() {
                            ingredient.setResultGuess(toolFragment.getGuess());
                            float score = 0.0f;
                            if(toolFragment.isCorrect())
                            {
                                score = 100.0f;
                            }
                            wordplay.saveGuesses();
                            wordplay.saveProgress(score);
                        }
                    });
        }
        else
        {
            // An unrecognised type only logs; no new tool is created for it, and none is shown.
            Log.e(TAG, "XXX: onCreateView: unrecognised ingredient.clueType: " +
                    ingredient.clueType + " on page " + this.section.getDay());
        }

        // replace leaves at most one tool in the container. While toolFragment is still null,
        // nothing is added.
        if (toolFragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.tool_fragment_container,toolFragment).commit();
        }

    }


    /**
     * Hides the three activity menu groups on this page, as the other pages in this package do.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.chapter_menu, false);
        menu.setGroupVisible(R.id.clue_explanation_menu, false);
        menu.setGroupVisible(R.id.puzzle_grid_menu, false);
    }
}
