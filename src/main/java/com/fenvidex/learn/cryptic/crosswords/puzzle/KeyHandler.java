/*
 * Callback that receives each entered key character along with its key code.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

public interface KeyHandler {
    void onLetterEntered(char key, int keyCode);
}
