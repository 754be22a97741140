/*
 * Lists nine kinds of content; the enum has no fields or behaviour.
 */
package com.fenvidex.learn.cryptic.crosswords;

public enum ContentType {
    CHAPTER,
    SECTION,
    PAGE,
    WORDPLAY,
    HTML,
    HTML_TOOL,
    CLUE_EXPLANATION,
    CLUE_EXPLANATION_LITE,
    CROSSWORD;
}
