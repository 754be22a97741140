package com.fenvidex.learn.cryptic.crosswords;

import com.fenvidex.learn.cryptic.crosswords.data.ClueTypes;

import java.util.ArrayList;
import java.util.List;

public class ClueTypeSelector {

    /**
     * Only unknownParts is checked; knownParts is ignored. A null argument throws
     * NullPointerException on unboxing.
     */
    public static boolean hasAtLeastTwoParts(Integer unknownParts, Integer knownParts) {
        return unknownParts >= 2;
    }

    /**
     * Rejects unknownParts 2 with knownParts 3 to 5. Otherwise the shape is valid when
     * unknownParts is at least 1 and knownParts is not negative; e.g. (2, 6) is valid, (0, 1) is
     * not.
     */
    public static boolean isValidClueShape(Integer unknownParts, Integer knownParts) {
        if (unknownParts == 2) {
            if (knownParts == 3 || knownParts == 4 || knownParts == 5) {
                return false;
            }
        }

        return (unknownParts < 1 || knownParts < 0) ? false : true;
    }

    // Returns the clue types available for the given progress values
    public static List<ClueTypes> getClueTypesFor(Integer unknownParts, Integer knownParts) {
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

        // HIDDEN and ANAGRAM are always added first. The list keeps insertion order, not enum
        // order.
        List<ClueTypes> reducedList = new ArrayList<>();
        reducedList.add(ClueTypes.HIDDEN);
        reducedList.add(ClueTypes.ANAGRAM);
        if (unknownParts == 1 && knownParts > 2) {
            reducedList.add(ClueTypes.CHARADE);
        }
        if (unknownParts > 1) {
            reducedList.add(ClueTypes.CHARADE);
        }
        if (unknownParts == 2) {
            if (knownParts >= 3) {
                reducedList.add(ClueTypes.SANDWICH);
            }
            if (knownParts >= 4) {
                reducedList.add(ClueTypes.DELETION);
            }
            if (knownParts >= 5) {
                reducedList.add(ClueTypes.REVERSAL);
            }
        }
        if (unknownParts > 2) {
            reducedList.add(ClueTypes.SANDWICH);
            reducedList.add(ClueTypes.DELETION);
            reducedList.add(ClueTypes.REVERSAL);
        }
        if (unknownParts == 3) {
            if (knownParts >= 2) {
                reducedList.add(ClueTypes.HOMOPHONE);

            }
            if (knownParts >= 3) {
                reducedList.add(ClueTypes.DOUBLE_DEFINITION);

            }
            if (knownParts >= 4) {
                reducedList.add(ClueTypes.CRYPTIC_DEFINITION);
            }
        }
        // Level four offers all three, as level three does from its fourth known part.
        if (unknownParts == 4) {
            reducedList.add(ClueTypes.HOMOPHONE);
            reducedList.add(ClueTypes.DOUBLE_DEFINITION);
            reducedList.add(ClueTypes.CRYPTIC_DEFINITION);
        }
        if (unknownParts > 4) {
            reducedList.add(ClueTypes.LETTER_ALL);
            reducedList.add(ClueTypes.HOMOPHONE);
            reducedList.add(ClueTypes.DOUBLE_DEFINITION);
            reducedList.add(ClueTypes.CRYPTIC_DEFINITION);
        }
        // These overrides run last and replace the whole list; e.g. (2, 3) yields only SANDWICH,
        // although the steps above had added four types.
        if (unknownParts == 0 && knownParts == 1) {
            reducedList.clear();
            reducedList.add(ClueTypes.HIDDEN);
        }
        if (unknownParts == 0 && knownParts == 2) {
            reducedList.clear();
            reducedList.add(ClueTypes.ANAGRAM);
        }
        // Also catches negative knownParts, so (1, -1) gives CHARADE alone.
        if (unknownParts == 1 && knownParts <= 2) {
            reducedList.clear();
            reducedList.add(ClueTypes.CHARADE);
        }
        if (unknownParts == 2 && knownParts == 3) {
            reducedList.clear();
            reducedList.add(ClueTypes.SANDWICH);
        }
        if (unknownParts == 2 && knownParts == 4) {
            reducedList.clear();
            reducedList.add(ClueTypes.DELETION);
        }

        return reducedList;
    }
}
