package com.fenvidex.learn.cryptic.crosswords;

/**
 * Callback fired when a letter is set at the given position.
 */
public interface LetterListener {
    void onLetterSet(char letter, int position);
}
