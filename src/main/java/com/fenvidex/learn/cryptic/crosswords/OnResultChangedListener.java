/*
 * Callback that a tool fragment fires when the player's guess changes.
 */
package com.fenvidex.learn.cryptic.crosswords;

public interface OnResultChangedListener {
    void onResultChanged();
}
