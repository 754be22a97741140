/*
 * Holds the fields shared by every puzzle, such as identity, timestamps, play counters, cursor
 * cell and playState. It also turns counts of clues and wrong cells into a progress message, and
 * toString lists the main fields on one line.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

import android.content.Context;
import android.content.res.Resources;

import com.fenvidex.learn.cryptic.crosswords.R;

public abstract class PuzzleBase {

    public int type;
    public String category;

    public int id;
    public String name;
    public String desc;
    public long keepTime;
    public long createdTime;
    public int wrongCells;
    public int blankCells;
    public int plays = 0;
    public int revealCount = 0;
    public int checkCount = 0;
    /**
     * CrosswordActivity passes these as the cursor cell to its reveal and explanation calls.
     */
    public int cursorRow = -1;
    public int cursorCol = -1;
    /**
     * CrosswordActivity's showClearConfirm acts only when this is 2.
     */
    public int playState = 0;

    protected String prefix = "";
    protected String suffix = "";


    protected String note = "";
    public String startText = "";
    public String endText = "";

    @Override
    public String toString() {
        // Lists fields in a fixed order on one line; wrongCells, blankCells, revealCount and
        // checkCount are left out.
        String text  = " id = " + id;
        text = text + " name = " + name;
        text = text + " type = " + type;
        text = text + " category = " + category;
        text = text + " desc = " + desc;
        text = text + " playState = " + playState;
        text = text + " createdTime = " + createdTime;
        text = text + " keepTime = " + keepTime;
        text = text + " startText = " + startText;
        text = text + " endText = " + endText;
        text = text + " plays = " + plays;
        return text;
    }

    /**
     * Builds the progress text from totalClues and solvedClues, followed by a wrong-cell line.
     * The wrong-cell line is left out when playState is 4.
     */
    public String buildProgressMessage(Context context, int totalClues, int solvedClues, int wrong) {
        Resources res = context.getResources();
        String completeMsg;
        // The checks run in order, so one-left is tested before one-complete: with 2 clues and 1
        // solved, the one-left text is used.
        if (solvedClues == 0) {
            completeMsg = res.getString(R.string.none_complete);
        } else if (solvedClues == totalClues - 1) {
            completeMsg = res.getString(R.string.one_left);
        } else if (solvedClues == 1) {
            completeMsg = res.getString(R.string.one_complete);
        } else {
            // An integer ratio: 10 and 4 give 2 (the second wording), and 10 and 6 give 1 (the
            // first). solvedClues cannot be 0 here because that case was handled above.
            int ratio = totalClues / solvedClues;
            if (ratio < 2) {
                completeMsg = res.getString(R.string.over_half_complete1)
                        + " " + solvedClues + " " + res.getString(R.string.over_half_complete2) + " "
                        + (totalClues - solvedClues) + " " + res.getString(R.string.over_half_complete3);
            } else {
                completeMsg = res.getString(R.string.you_have) + " " + solvedClues + " "
                        + res.getString(R.string.under_half_complete2) + " "
                        + (totalClues - solvedClues) + " "
                        + res.getString(R.string.under_half_complete3);
            }
        }
        // The trailing space is added whether or not a wrong-cell line follows.
        completeMsg += " ";

        if (playState != 4) {
            // At most one line is appended. When solvedClues is 0, only wrong == 1 adds a line.
            if (solvedClues > 0 && wrong == 0) {
                completeMsg += "\n" + res.getString(R.string.none_wrong);
            } else if (wrong == 1) {
                completeMsg += "\n" + res.getString(R.string.one_wrong);
            } else if (solvedClues != 0) {
                completeMsg += "\n" + wrong + " " + res.getString(R.string.are_wrong);
            }
        }
        return completeMsg;
    }
}
