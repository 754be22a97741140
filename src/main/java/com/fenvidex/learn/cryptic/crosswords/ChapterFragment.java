/*
 * Builds the contents page by flattening every chapter's sections into one list for
 * ChapterAdapter. It records the position where each chapter starts, so the adapter can draw that
 * chapter's header there. Chapters and sections come from LearnCrosswordActivity's static
 * collections and are read only when the view is created. Later changes to progress or payment
 * reach the rows through onAllProgressChanged, which asks the adapter to rebind.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvidex.learn.cryptic.crosswords.data.Chapter;
import com.fenvidex.learn.cryptic.crosswords.data.ChapterSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the contents page: every chapter with its sections.
 */
public class ChapterFragment extends BaseFragment {

    public static ChapterFragment newInstance() {
        return new ChapterFragment();
    }

    public ChapterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onPrepareOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.chapter_fragment, container, false);

        LearnCrosswordActivity activity = (LearnCrosswordActivity) getActivity();

        // The sections of all chapters in one list; each chapter's header goes on its first row.
        List<ChapterSection> sections = new ArrayList<>();
        Map<Integer, Chapter> chapterHeaders = new HashMap<>();
        for (Chapter chapter : LearnCrosswordActivity.chapters) {
            List<ChapterSection> chapterSections = LearnCrosswordActivity.sectionsByChapter.get(chapter.id);
            if (chapterSections != null) {
                // The key is the list size before this chapter's sections are added, which is the
                // position of its first section; for example, 4 sections then 2 give keys 0 and 4.
                // A chapter whose lookup returns null adds no header and no rows.
                chapterHeaders.put(sections.size(), chapter);
                sections.addAll(chapterSections);
            }
        }

        ChapterAdapter chapterAdapter = new ChapterAdapter(activity, sections, chapterHeaders);
        final ListView listView = v.findViewById(R.id.chapterList);
        listView.setAdapter(chapterAdapter);
        return v;
    }

    /**
     * Redraws progress and lock state. The activity may call it before the view exists.
     */
    public void onAllProgressChanged() {
        if (getView() != null) {
            // notifyDataSetChanged makes the visible rows bind again, so they reread progress and
            // isPaid.
            ListView listView = getView().findViewById(R.id.chapterList);
            ((ChapterAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Shows the chapter menu group, the only page that does; Resume stays as the activity set it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Resume's visibility is read before the group changes and restored afterwards, so showing
        // or hiding the groups cannot change what the activity set.
        boolean resumeVisible = menu.findItem(R.id.action_resume).isVisible();
        menu.setGroupVisible(R.id.chapter_menu, true);
        menu.setGroupVisible(R.id.clue_explanation_menu, false);
        menu.setGroupVisible(R.id.puzzle_grid_menu, false);
        menu.findItem(R.id.action_resume).setVisible(resumeVisible);
    }
}
