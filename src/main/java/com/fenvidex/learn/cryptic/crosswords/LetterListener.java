package com.fenvidex.learn.cryptic.crosswords;

/**
 * Callback fired when a key is pressed; keyCode names delete and space, and is
 * Integer.MIN_VALUE for a letter.
 */
public interface LetterListener {
    void onLetterSet(char letter, int keyCode);
}
