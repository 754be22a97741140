/*
 * Receives clue changes from the grid: list position, clue number and direction.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

public interface GridListener {
    void onClueChanged(int position, String clueNumber, boolean acrossMode);
}
