/*
 * Loads the shipped content through the app's own loaders and checks that it arrives complete.
 * LearnCrosswordActivity.loadData fills static collections of chapters, sections, pages, page
 * labels, explanations, word lists and abbreviations, and PuzzleLoader.getPuzzles reads a puzzle
 * pack. The counts asserted are those of the bundled assets, so any edit to the content means
 * updating them here. loadData writes to static fields, which stay visible to later tests in the
 * same process.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fenvidex.learn.cryptic.crosswords.data.ClueExplanation;
import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;
import com.fenvidex.learn.cryptic.crosswords.data.Ingredient;
import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;
import com.fenvidex.learn.cryptic.crosswords.puzzle.CrosswordPuzzle;
import com.fenvidex.learn.cryptic.crosswords.puzzle.PuzzleLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launch's content: the encrypted assets and the puzzle pack load whole through the app's own loaders. */
@RunWith(RobolectricTestRunner.class)
public class ContentLoadTest {

    /**
     * The Robolectric application context gives the loaders access to the app's assets.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadDataDecryptsEveryFileWhole() {
        LearnCrosswordActivity.loadData(context);

        // Chapters are indexed from 0, so index 1 is the second chapter.
        assertEquals(6, LearnCrosswordActivity.chapters.size());
        assertEquals("Charades", LearnCrosswordActivity.chapters.get(1).title);
        // Every chapter from 0 to 5 must have a section list; a missing one fails with the chapter
        // named in the message.
        for (int chapter = 0; chapter < 6; chapter++) {
            assertNotNull("sections of chapter " + chapter, LearnCrosswordActivity.sectionsByChapter.get(chapter));
        }
        assertEquals("Anagrams", LearnCrosswordActivity.sectionsByChapter.get(0).get(2).title);

        // A section's pages in file order, labelled as the data says; a child page names its parent.
        List<String> labels = new ArrayList<>();
        // nodesBySection uses "chapter_section" keys with an underscore, while page keys use
        // "chapter-section-page" with hyphens.
        for (ProgressNode node : LearnCrosswordActivity.nodesBySection.get("3_1")) {
            labels.add(node.label);
            assertEquals("Breakdowns", node.note);
        }
        assertEquals(Arrays.asList("Using the tools", "Break down a sandwich", "Break down a deletion",
                "Break down a reversal", "Practice 1"), labels.subList(0, 5));
        // Page counts start at 0 after loading.
        assertEquals(Integer.valueOf(0), LearnCrosswordActivity.progressNodes.get("0-1-02").count);

        // Every page is numbered; the 44th page of chapter 1 carries order 43 (the rating prompt).
        assertEquals(453, LearnCrosswordActivity.pageKeys.size());
        // position indexes both pageKeys and pageLabels, so position 43 is the 44th page and its
        // label reads p44.
        ProgressNode rating = LearnCrosswordActivity.progressNodes.get("0-2-12");
        assertEquals(43, (int) rating.position);
        assertEquals("Ch1: p44 of 67", LearnCrosswordActivity.pageLabels.get(rating.position));
        assertEquals("welcome", LearnCrosswordActivity.progressNodes.get("0-0-00").title);

        // The other files: a swallowed exception would have dropped the rest of the file.
        assertEquals(9, LearnCrosswordActivity.clueExplanationsByTitle.size());
        for (ClueExplanation explanation : LearnCrosswordActivity.clueExplanationsByTitle.values()) {
            // Every ingredient of every explanation must carry a clue type, and the failure
            // message names the explanation.
            for (Ingredient ingredient : explanation.explanation.ingredients) {
                assertNotNull(explanation.title, ingredient.clueType);
            }
        }
        assertEquals(ClueTypes.ANAGRAM, LearnCrosswordActivity.clueTypeExamples.get("anagram1").type);
        assertEquals(3, LearnCrosswordActivity.indicators.specificLetters.size());
        assertEquals(3, LearnCrosswordActivity.synonyms.getWords("Vehicle", false).size());
        assertEquals(12, LearnCrosswordActivity.abbreviationList.size());
        assertEquals("a", LearnCrosswordActivity.abbreviationList.get(0).word);
        // Puzzle explanations are keyed by the name of their file; the second puzzle's file holds
        // six.
        assertEquals(6, LearnCrosswordActivity.puzzleClueExplanations.get("puzzleExplanations-puz2.json").size());
    }

    @Test
    public void puzzlePackLoadsBothPuzzles() {
        // Pack 0 is expected to yield two puzzles, indexed 0 and 1 through puzzleIndex.
        List<CrosswordPuzzle> puzzles = PuzzleLoader.getPuzzles(context, 0);

        assertEquals(2, puzzles.size());
        CrosswordPuzzle second = puzzles.get(1);
        assertEquals(1, second.puzzleIndex);
        // Each clue row holds the clue number at [0], the clue text at [1] and the answer at [2].
        assertEquals("PASTA", second.acrossClues[0][2]);
        assertEquals("3", second.downClues[2][0]);
        // The clue numbers in the pack are those the grid gives its cells.
        second.initialize();
        assertEquals("2", second.getCellNumber(2, 0));
        assertEquals("3", second.getCellNumber(4, 0));
        assertEquals("5", second.getCellNumber(0, 4));
        assertEquals("Number net turned back (3)", puzzles.get(0).acrossClues[2][1]);
    }
}
