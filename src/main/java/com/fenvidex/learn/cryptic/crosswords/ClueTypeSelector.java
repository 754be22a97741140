/*
 * Decides which cryptic clue types a learner can use at a given chapter and section, and whether a
 * chapter and section pair is a valid shape. Every method is static and keeps no state. Each one
 * unboxes its Integer arguments, so a null chapter or section throws NullPointerException.
 * getClueTypesFor works in two passes: it first adds types by chapter, then checks a few exact
 * pairs that replace the whole list with one type.
 */
package com.fenvidex.learn.cryptic.crosswords;

import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;

import java.util.ArrayList;
import java.util.List;

public class ClueTypeSelector {

    /**
     * Only chapter is checked; section is ignored. A null argument throws
     * NullPointerException on unboxing.
     */
    public static boolean hasAtLeastTwoParts(Integer chapter, Integer section) {
        return chapter >= 2;
    }

    /**
     * Rejects chapter 2 with section 3 to 5. Otherwise the shape is valid when
     * chapter is at least 1 and section is not negative; e.g. (2, 6) is valid, (0, 1) is
     * not.
     */
    public static boolean isValidClueShape(Integer chapter, Integer section) {
        // The chapter 2 check runs first, so (2, 4) is rejected even though both values pass the
        // range test below.
        if (chapter == 2) {
            if (section == 3 || section == 4 || section == 5) {
                return false;
            }
        }

        return (chapter < 1 || section < 0) ? false : true;
    }

    // Returns the clue types available for the given progress values
    public static List<ClueTypes> getClueTypesFor(Integer chapter, Integer section) {
        List<ClueTypes> clueTypes = new ArrayList<>();
        clueTypes.add(ClueTypes.ANAGRAM);
        clueTypes.add(ClueTypes.CHARADE);
        clueTypes.add(ClueTypes.CRYPTIC_DEFINITION);
        clueTypes.add(ClueTypes.DELETION);
        clueTypes.add(ClueTypes.DOUBLE_DEFINITION);
        clueTypes.add(ClueTypes.HIDDEN);
        clueTypes.add(ClueTypes.HOMOPHONE);
        clueTypes.add(ClueTypes.LETTER_ALL);
        clueTypes.add(ClueTypes.REVERSAL);
        clueTypes.add(ClueTypes.SANDWICH);

        // HIDDEN and ANAGRAM start every list; the later steps only append, except the exact-pair
        // overrides at the end, which clear the list.
        List<ClueTypes> reducedList = new ArrayList<>();
        reducedList.add(ClueTypes.HIDDEN);
        reducedList.add(ClueTypes.ANAGRAM);
        // This check and the next one can never both hold, so CHARADE is added at most once.
        if (chapter == 1 && section > 2) {
            reducedList.add(ClueTypes.CHARADE);
        }
        if (chapter > 1) {
            reducedList.add(ClueTypes.CHARADE);
        }
        // Chapter 2 unlocks one type per section from 3 to 5, so (2, 5) yields HIDDEN, ANAGRAM,
        // CHARADE, SANDWICH, DELETION, REVERSAL.
        if (chapter == 2) {
            if (section >= 3) {
                reducedList.add(ClueTypes.SANDWICH);
            }
            if (section >= 4) {
                reducedList.add(ClueTypes.DELETION);
            }
            if (section >= 5) {
                reducedList.add(ClueTypes.REVERSAL);
            }
        }
        if (chapter > 2) {
            reducedList.add(ClueTypes.SANDWICH);
            reducedList.add(ClueTypes.DELETION);
            reducedList.add(ClueTypes.REVERSAL);
        }
        // Traced: (3, 3) gives HIDDEN, ANAGRAM, CHARADE, SANDWICH, DELETION, REVERSAL, HOMOPHONE,
        // DOUBLE_DEFINITION.
        if (chapter == 3) {
            if (section >= 2) {
                reducedList.add(ClueTypes.HOMOPHONE);

            }
            if (section >= 3) {
                reducedList.add(ClueTypes.DOUBLE_DEFINITION);

            }
            if (section >= 4) {
                reducedList.add(ClueTypes.CRYPTIC_DEFINITION);
            }
        }
        // Chapter four offers all three, as chapter three does from its fourth section.
        if (chapter == 4) {
            reducedList.add(ClueTypes.HOMOPHONE);
            reducedList.add(ClueTypes.DOUBLE_DEFINITION);
            reducedList.add(ClueTypes.CRYPTIC_DEFINITION);
        }
        // LETTER_ALL is added only from chapter 5 on, so chapter 5 and above return all ten types.
        if (chapter > 4) {
            reducedList.add(ClueTypes.LETTER_ALL);
            reducedList.add(ClueTypes.HOMOPHONE);
            reducedList.add(ClueTypes.DOUBLE_DEFINITION);
            reducedList.add(ClueTypes.CRYPTIC_DEFINITION);
        }
        // These overrides must stay after the additions because they clear the list. (0, 3)
        // matches none of them and keeps HIDDEN, ANAGRAM.
        if (chapter == 0 && section == 1) {
            reducedList.clear();
            reducedList.add(ClueTypes.HIDDEN);
        }
        if (chapter == 0 && section == 2) {
            reducedList.clear();
            reducedList.add(ClueTypes.ANAGRAM);
        }
        // Also catches negative section, so (1, -1) gives CHARADE alone.
        if (chapter == 1 && section <= 2) {
            reducedList.clear();
            reducedList.add(ClueTypes.CHARADE);
        }
        // Without this, (2, 3) would hold HIDDEN, ANAGRAM, CHARADE, SANDWICH; it is narrowed to
        // SANDWICH alone. (2, 5) has no override and returns the full list built so far.
        if (chapter == 2 && section == 3) {
            reducedList.clear();
            reducedList.add(ClueTypes.SANDWICH);
        }
        if (chapter == 2 && section == 4) {
            reducedList.clear();
            reducedList.add(ClueTypes.DELETION);
        }

        return reducedList;
    }
}
