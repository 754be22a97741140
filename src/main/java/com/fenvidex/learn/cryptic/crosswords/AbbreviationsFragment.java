/*
 * Shows one filterable list of entries from LearnCrosswordActivity.abbreviationList inside a page
 * of an IndicatorLookupFragment. newInstance stores the category and the host. onCreateView turns
 * the category into an AbbreviationAdapter mode, filters the adapter with the host's current
 * search query and attaches it to the list. The host's searchView is read again on each refresh,
 * so the host must be set before the view is built. A category outside the three known strings
 * leaves the adapter null, so nothing is listed and refresh does nothing.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class AbbreviationsFragment extends ProgressFragment {

    private static final String TAG = IndicatorPageFragment.class.getSimpleName();

    private String category;
    private IndicatorLookupFragment searchHost;


    private AbbreviationAdapter adapter = null;

    /**
     * category and searchHost are set only here and are not saved in fragment arguments.
     * onCreateView shows an empty page when category is null.
     */
    public static AbbreviationsFragment newInstance(String category, IndicatorLookupFragment searchHost) {
        AbbreviationsFragment f = new AbbreviationsFragment();
        f.category = category;
        f.searchHost = searchHost;
        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_searchpage, container, false);

        if(category!=null) {
            // The last adapter argument selects which entries are listed: 0 all, 1 indicators, 2 abbreviations.
            if (category.equalsIgnoreCase("All")) {
                adapter = new AbbreviationAdapter(getContext(), R.layout.abbr_row, LearnCrosswordActivity.abbreviationList, 0);
                // Filtering starts with the query already typed in the host, so a page opened
                // during a search shows only matches at once.
                adapter.getFilter().filter(this.searchHost.searchView.getQuery());
                adapter.notifyDataSetChanged();
            } else if (category.equalsIgnoreCase("Indicators")) {
                adapter = new AbbreviationAdapter(getContext(), R.layout.abbr_row, LearnCrosswordActivity.abbreviationList, 1);
                adapter.getFilter().filter(this.searchHost.searchView.getQuery());
                adapter.notifyDataSetChanged();
            } else if (category.equalsIgnoreCase("Abbrs/Short Words")) {
                adapter = new AbbreviationAdapter(getContext(), R.layout.abbr_row, LearnCrosswordActivity.abbreviationList, 2);
                adapter.getFilter().filter(this.searchHost.searchView.getQuery());
                adapter.notifyDataSetChanged();
            }
            final ListView list = v.findViewById(R.id.list);
            list.setAdapter(adapter);
        }
        return v;
    }

    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.chapter_menu, false);
        menu.setGroupVisible(R.id.clue_explanation_menu, false);
        menu.setGroupVisible(R.id.puzzle_grid_menu, false);
    }

    /**
     * Reapplies the host's current query to the existing adapter. Before onCreateView has built
     * one, or for an unknown category, it does nothing.
     */
    public void refresh() {
        if(adapter!=null) {
            adapter.getFilter().filter(this.searchHost.searchView.getQuery());
            adapter.notifyDataSetChanged();
        }
    }
}
