/*
 * Shows a chapter as a list of its ProgressNode sections, through a SectionListAdapter backed by
 * the list given to newInstance. The activity title is taken from the first section's note.
 * refreshAdapter makes the list rebind its visible rows, so each row reads its section's score
 * again through computeScore.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.util.List;

/**
 * Fragment for the chapter page.
 */
public class SectionFragment extends BaseFragment {
    private static final String TAG = "ah";

    private Drawable evenBackground;
    private Drawable oddBackground;
    private List<ProgressNode> sections = null;

    /**
     * The list is kept by reference in a field, not in arguments. A null list leaves the page
     * without a list or title.
     */
    public static SectionFragment newInstance(List<ProgressNode> sections) {
        SectionFragment f = new SectionFragment();

        f.sections = sections;
        return f;
    }

    public SectionFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_section, container, false);
        if(sections!=null) {

            LearnCrosswordActivity activity = (LearnCrosswordActivity) getActivity();

            // The adapter gets the activity for its button clicks and the application context for
            // inflating rows.
            SectionListAdapter mySectionListAdapter = new SectionListAdapter(activity, sections, getActivity().getApplicationContext());
            final ListView listView = v.findViewById(R.id.sectionList);
            listView.setAdapter(mySectionListAdapter);
            // The list must hold at least one section, since the title comes from sections.get(0).
            activity.setTitle(sections.get(0).note);

            evenBackground = getResources().getDrawable(R.drawable.chapter_bg_even);
            oddBackground = getResources().getDrawable(R.drawable.chapter_bg_odd);

            getResources().getColor(R.color.evenRowColour);
            v.setBackgroundColor(getResources().getColor(R.color.oddRowColour));
        }
        return v;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs the fragment's view, which getView() returns only between onCreateView and
     * onDestroyView.
     */
    public void refreshAdapter() {
        // cause the list view to call its getView method for all visible items.
        ListView listView = getView().findViewById(R.id.sectionList);
        ((SectionListAdapter)listView.getAdapter()).notifyDataSetChanged();

    }


    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.chapter_menu, false);
        menu.setGroupVisible(R.id.clue_explanation_menu, false);
        menu.setGroupVisible(R.id.puzzle_grid_menu, false);
    }


}
