/*
 * Checks, under Robolectric, the rules the clue tools depend on. It covers which clue types each
 * chapter and section offers and how a Gson-parsed Ingredient judges its guesses. It also covers
 * how AnswerView builds its guess and deletion strings from typed letters and toggled tiles, how
 * the word maps look up synonyms and abbreviations, and how IngredientSpinnerAdapter hides a
 * prompt item. Each test builds its own objects from JSON strings or a fresh Activity, so the
 * tests share no state and can run in any order.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static com.fenvidex.learn.cryptic.crosswords.data.ClueTypes.ANAGRAM;
import static com.fenvidex.learn.cryptic.crosswords.data.ClueTypes.CHARADE;
import static com.fenvidex.learn.cryptic.crosswords.data.ClueTypes.CRYPTIC_DEFINITION;
import static com.fenvidex.learn.cryptic.crosswords.data.ClueTypes.DELETION;
import static com.fenvidex.learn.cryptic.crosswords.data.ClueTypes.DOUBLE_DEFINITION;
import static com.fenvidex.learn.cryptic.crosswords.data.ClueTypes.HIDDEN;
import static com.fenvidex.learn.cryptic.crosswords.data.ClueTypes.HOMOPHONE;
import static com.fenvidex.learn.cryptic.crosswords.data.ClueTypes.REVERSAL;
import static com.fenvidex.learn.cryptic.crosswords.data.ClueTypes.SANDWICH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.fenvidex.learn.cryptic.crosswords.data.CaseInsensitiveWordMap;
import com.fenvidex.learn.cryptic.crosswords.data.Ingredient;
import com.fenvidex.learn.cryptic.crosswords.data.WordListMap;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** The rules the clue jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ClueRulesTest {

    @Test
    public void clueTypesFollowTheChapterAndSection() {
        // Early sections offer exactly one type: chapter 0 section 1 gives only HIDDEN, and
        // section 2 gives only ANAGRAM.
        assertEquals(Collections.singletonList(HIDDEN), ClueTypeSelector.getClueTypesFor(0, 1));
        assertEquals(Collections.singletonList(ANAGRAM), ClueTypeSelector.getClueTypesFor(0, 2));
        assertEquals(Collections.singletonList(CHARADE), ClueTypeSelector.getClueTypesFor(1, 0));
        assertEquals(Collections.singletonList(SANDWICH), ClueTypeSelector.getClueTypesFor(2, 3));
        // From chapter 3 the list is cumulative and kept in teaching order, not one type per
        // section, so the comparison depends on the list's order.
        assertEquals(Arrays.asList(HIDDEN, ANAGRAM, CHARADE, SANDWICH, DELETION, REVERSAL),
                ClueTypeSelector.getClueTypesFor(3, 1));
        // The types offered in chapter 3 stay on offer in chapter 4.
        assertEquals(Arrays.asList(HIDDEN, ANAGRAM, CHARADE, SANDWICH, DELETION, REVERSAL, HOMOPHONE, DOUBLE_DEFINITION, CRYPTIC_DEFINITION),
                ClueTypeSelector.getClueTypesFor(4, 1));
        // The pair (2, 4) must be rejected as a clue shape while (3, 1) is accepted and combines
        // at least two parts.
        assertTrue(ClueTypeSelector.hasAtLeastTwoParts(3, 1));
        assertFalse(ClueTypeSelector.isValidClueShape(2, 4));
        assertTrue(ClueTypeSelector.isValidClueShape(3, 1));
    }

    @Test
    public void ingredientChecks() {
        Gson gson = new Gson();
        // The JSON uses the same field names as the content files: input, result and type.
        Ingredient car = gson.fromJson("{\"input\":\"Vehicle\",\"result\":\"CAR\",\"type\":\"SYN\"}", Ingredient.class);
        Ingredient ton = gson.fromJson("{\"input\":\"hundred\",\"result\":\"TON\",\"type\":\"ABBR\"}", Ingredient.class);
        // derivedFrom only carries source indices; the test adds the source objects to
        // derivedFromIngredients by hand, because getInput and the checks below work from that
        // list.
        Ingredient carton = gson.fromJson("{\"result\":\"CARTON\",\"derivedFrom\":[0,1]}", Ingredient.class);
        carton.derivedFromIngredients.addAll(Arrays.asList(car, ton));
        carton.clueType = CHARADE;

        // With no guess set, the input counts as wrong. The match ignores case, so "vehicle" is
        // accepted for "Vehicle".
        assertFalse(car.inputIsCorrect());
        car.setInputGuess("vehicle");
        assertTrue(car.inputIsCorrect());
        // Dots in a result guess are ignored, so "c.a.r" matches CAR.
        car.setResultGuess("c.a.r");
        assertTrue(car.resultIsCorrect());

        // A derived ingredient's input is built from its sources, so it is always right.
        assertTrue(carton.inputIsCorrect());
        assertTrue(carton.isDerived());
        // getInput joins the sources' results, each followed by a space, so CAR and TON give "CAR
        // TON " with a trailing space.
        assertEquals("CAR TON ", carton.getInput());
        // The type guess is compared with clueType by its display name: "Anagram" fails against
        // CHARADE and "Charade" passes.
        carton.setTypeGuess("Anagram");
        assertFalse(carton.isTypeCorrect());
        carton.setTypeGuess("Charade");
        assertTrue(carton.isTypeCorrect());
    }

    @Test
    public void answerViewGuessesAndDeletions() {
        // setupActivity returns a created, started and resumed Activity to host the views.
        Activity activity = Robolectric.setupActivity(Activity.class);
        AnswerView words = new AnswerView(activity, null);
        words.setupTiles(activity, "ICE CREAM", false, false, true);
        // Letters fill the tiles left to right and step over the word gap. The guess has one
        // character per answer position, with blanks as spaces, so ICECRX into the nine positions
        // of "ICE CREAM" gives "ICE CRX  ".
        for (char c : "ICECRX".toCharArray()) words.typeLetter(c);
        assertEquals("ICE CRX  ", words.getGuess());
        // deleteBackward clears the X, so the next three letters complete CREAM and the view is
        // solved.
        words.deleteBackward();
        words.typeLetter('E');
        words.typeLetter('A');
        words.typeLetter('M');
        assertTrue(words.isSolved());

        AnswerView beast = new AnswerView(activity, null);
        beast.loadAnswer(activity, "BEAST", "EAST", false, true);
        // In the deletion string "." marks a deleted tile. "B.AST" deletes the E, which does not
        // leave EAST, so the answer is not solved.
        beast.setGuessAndDeletions("BEAST", "B.AST");
        assertEquals("B.AST", beast.getDeleteGuess());
        assertFalse(beast.isSolved());
        // A deletion string shorter than the answer is not applied, and the earlier "B.AST" stays.
        beast.setGuessAndDeletions("BEAST", "..");
        assertEquals("B.AST", beast.getDeleteGuess());
        // Toggling tile 1 restores the E and toggling tile 0 deletes the B, giving ".EAST", which
        // solves it.
        beast.toggleTileDeleted(1);
        beast.toggleTileDeleted(0);
        assertEquals(".EAST", beast.getDeleteGuess());
        assertTrue(beast.isSolved());
    }

    @Test
    public void synonymAndAbbreviationLookups() {
        Gson gson = new Gson();
        CaseInsensitiveWordMap synonyms = gson.fromJson("{\"Vehicle\":[\"CAR\",\"VAN\"]}", CaseInsensitiveWordMap.class);
        // Keys match regardless of case, so "VEHICLE" finds the "Vehicle" entry. Order is ignored
        // by comparing sets.
        assertEquals(new HashSet<>(Arrays.asList("CAR", "VAN")), new HashSet<>(synonyms.getWords("VEHICLE", false)));
        // A word with no entry gives an empty list.
        assertTrue(synonyms.getWords("boat", true).isEmpty());

        // Each abbreviation entry holds one comma-separated "Ingredient" string, which findWords
        // splits into separate words; "Hundred" finds the "hundred" key regardless of case.
        WordListMap abbreviations = gson.fromJson(
                "{\"a\":[{\"Ingredient\":\"A, AN, ONE\"}],\"hundred\":[{\"Ingredient\":\"C, TON\"}]}", WordListMap.class);
        assertEquals(new HashSet<>(Arrays.asList("C", "TON")), new HashSet<>(abbreviations.findWords("Hundred")));
        // For "a", findWords returns only A, although its entry lists A, AN and ONE.
        assertEquals(Collections.singletonList("A"), abbreviations.findWords("a"));
    }

    @Test
    public void spinnerAdapterHidesItsLastItem() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The last item is a prompt: getCount reports one fewer than the list, so the dropdown
        // never lists it.
        IngredientSpinnerAdapter adapter = new IngredientSpinnerAdapter(activity, R.layout.spinner_item,
                new ArrayList<>(Arrays.asList("sweet", "Some", "Pick definition")));
        assertEquals(2, adapter.getCount());
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(adapter);
        // Selecting position getCount, here 2, one past the counted items, still shows the hidden
        // prompt as the spinner's selection.
        spinner.setSelection(adapter.getCount(), false);
        assertEquals("Pick definition", spinner.getSelectedItem());
    }
}
