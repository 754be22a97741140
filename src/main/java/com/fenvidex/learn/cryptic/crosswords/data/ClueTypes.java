/*
 * Enumerates the wordplay kinds a clue part can have, each carrying the display name that
 * getPrettyName returns.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

public enum ClueTypes {
    HIDDEN("Hidden Word"),
    ANAGRAM("Anagram"),
    CHARADE("Charade"),
    SANDWICH("Sandwich"),
    DELETION("Deletion"),
    REVERSAL("Reversal"),
    LETTER_SEQUENCE("Letter sequence"),
    LETTER_SELECTION("Letter selection"),
    MOVING_LETTER("Moving letter"),
    LETTER_SUBSTITUTION("Letter substitution"),

    HOMOPHONE("Homophone"),
    DOUBLE_DEFINITION("Double definition"),
    CRYPTIC_DEFINITION("Cryptic definition"),
    ABBR("Abbreviations"),
    SYN("Synonyms"),
    GIVEN("Given"),
    ABBR_SYN("Substitution"),
    /**
     * Shares the display name of LETTER_SELECTION, so a comparison by getPrettyName, as in
     * Ingredient.isTypeCorrect, treats the two as the same type.
     */
    LETTER_ALL("Letter selection")
    ;
    private String prettyName;
    ClueTypes(String prettyName){
        this.prettyName = prettyName;
    }

    public String getPrettyName() {
        return prettyName;
    }
}
