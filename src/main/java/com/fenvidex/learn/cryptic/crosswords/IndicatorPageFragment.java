/*
 * Shows a list of indicator words for one clue type, with section headers, and hides the chapter,
 * explanation and grid menu groups. The type string is set only through newInstance. It is matched
 * by substring in a fixed order, so the first keyword found wins. Each branch copies one or more
 * groups from the shared LearnCrosswordActivity.indicators store into one flat list, sorting each
 * group first. It also records where each group starts, so that IndicatorAdapter can draw the
 * headers.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.IndicatorExample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndicatorPageFragment extends BaseFragment {
    private static final String TAG = "x";
    /**
     * Null when the fragment is built with the no-argument constructor; onCreateView then returns
     * the inflated layout without setting a title or an adapter.
     */
    private String indicatorType;

    /**
     * Stores the type directly in the field, not in fragment arguments; onCreateView reads it.
     */
    public static IndicatorPageFragment newInstance(String indicatorType) {
        IndicatorPageFragment myFragment = new IndicatorPageFragment();
        myFragment.indicatorType = indicatorType;
        return myFragment;
    }

    public IndicatorPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes onPrepareOptionsMenu below get called, which hides the menu groups.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_indicatorpage, container,
                false);
        if (indicatorType != null) {
            IndicatorAdapter indicatorAdapter = null;
            TextView title = rootView.findViewById(R.id.textViewIndicator);
            // Section headers are keyed by the list position where each section starts
            if (indicatorType.contains("hidden")) {
                // Types with a single group have just one header, at position 0.
                Map<Integer, String> sectionTitles = new HashMap<>();
                sectionTitles.put(0, "Hidden");
                List<IndicatorExample> indicators = new ArrayList<>();
                addSortedExamples(indicators, LearnCrosswordActivity.indicators.hiddenIndicators);
                indicatorAdapter = new IndicatorAdapter(getContext(),
                        R.layout.indicator_list_item,
                        sectionTitles,
                        indicators);
                title.setText(R.string.hiddenIndicators);
            } else if (indicatorType.contains("anagram")) {
                List<IndicatorExample> indicators = new ArrayList<>();
                addSortedExamples(indicators, LearnCrosswordActivity.indicators.anagramIndicators);
                Map<Integer, String> sectionTitles = new HashMap<>();
                sectionTitles.put(0, "Anagram");
                indicatorAdapter = new IndicatorAdapter(getContext(),
                        R.layout.indicator_list_item,
                        sectionTitles,
                        indicators);
                title.setText(R.string.anagramIndicators);
            } else if (indicatorType.contains("sandwich")) {
                List<IndicatorExample> indicatorExamples = new ArrayList<>();
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.containerIndicators);
                Map<Integer, String> sectionTitles = new HashMap<>();
                sectionTitles.put(0, "Container");
                // The key is read before the filling group is appended, so it equals the index of
                // the first filling entry: with 12 container examples, the Filling header sits at
                // position 12. Putting this after the next addSortedExamples would move the header
                // past the end of the list.
                sectionTitles.put(indicatorExamples.size(), "Filling");
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.fillingIndicators);
                indicatorAdapter = new IndicatorAdapter(getContext(),
                        R.layout.indicator_list_item,
                        sectionTitles,
                        indicatorExamples);
                title.setText(R.string.sandwichIndicators);
            } else if (indicatorType.contains("reversal")) {
                List<IndicatorExample> indicatorExamples = new ArrayList<>();
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.acrossOrDown);
                Map<Integer, String> sectionTitles = new HashMap<>();
                sectionTitles.put(0, "Across or Down");
                // Each header key is the running list size just before its group is added: group
                // sizes of 10, 4 and 6 put the headers at 0, 10, 14 and 20.
                sectionTitles.put(indicatorExamples.size(), "Down only");
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.downOnly);
                sectionTitles.put(indicatorExamples.size(), "Across only");
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.acrossOnly);
                sectionTitles.put(indicatorExamples.size(), "Palindromes");
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.palindromes);
                indicatorAdapter = new IndicatorAdapter(getContext(),
                        R.layout.indicator_list_item,
                        sectionTitles,
                        indicatorExamples);
                title.setText(R.string.reversalIndicators);
            } else if (indicatorType.contains("deletion")) {
                List<IndicatorExample> indicatorExamples = new ArrayList<>();
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.firstLetter);
                Map<Integer, String> sectionTitles = new HashMap<>();
                sectionTitles.put(0, "First letter");
                // If a group is empty, two headers share one key, and the later put replaces the
                // earlier title.
                sectionTitles.put(indicatorExamples.size(), "Last letter");
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.lastLetter);
                sectionTitles.put(indicatorExamples.size(), "First and last");
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.firstAndLast);
                sectionTitles.put(indicatorExamples.size(), "Middle");
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.middle);
                sectionTitles.put(indicatorExamples.size(), "Specific letters");
                addSortedExamples(indicatorExamples, LearnCrosswordActivity.indicators.specificLetters);
                indicatorAdapter = new IndicatorAdapter(getContext(),
                        R.layout.indicator_list_item,
                        sectionTitles,
                        indicatorExamples);
                title.setText(R.string.deletionIndicators);
            } else if (indicatorType.contains("homophone")) {
                Map<Integer, String> sectionTitles = new HashMap<>();
                sectionTitles.put(0, "Homophone");
                List<IndicatorExample> indicators = new ArrayList<>();
                addSortedExamples(indicators, LearnCrosswordActivity.indicators.homophoneIndicators);
                indicatorAdapter = new IndicatorAdapter(getContext(),
                        R.layout.indicator_list_item,
                        sectionTitles,
                        indicators);
                title.setText(R.string.homophoneIndicators);
            } else if (indicatorType.contains("referenceShort")) {
            }
            ((ListView) rootView.findViewById(R.id.indicatorList))
                    .setAdapter(indicatorAdapter);
        }


        return rootView;

    }

    // Sorts the source examples by indicator text, then appends them to the target list
    private void addSortedExamples(List<IndicatorExample> target, List<IndicatorExample> source) {
        // Sorts the source list in place, so the shared list in LearnCrosswordActivity.indicators
        // stays reordered after this call; sorting it again when a later view is built gives the
        // same order.
        Collections.sort(source, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareIndicators((IndicatorExample) o1, (IndicatorExample) o2);
            }

            // Orders by the indicator field's own compareTo; a null indicator on the left side
            // throws NullPointerException.
            public int compareIndicators(IndicatorExample o1, IndicatorExample o2) {
                return o1.indicator.compareTo(o2.indicator);
            }
        });
        // Appending each sorted group as a whole keeps it in one unbroken block, which the header
        // positions recorded by the caller rely on.
        target.addAll(source);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Called when the menu is prepared, because setHasOptionsMenu(true) was set in
        // onCreateView; the three groups are hidden, not removed.
        menu.setGroupVisible(R.id.chapter_menu, false);
        menu.setGroupVisible(R.id.clue_explanation_menu, false);
        menu.setGroupVisible(R.id.puzzle_grid_menu, false);
    }


}
