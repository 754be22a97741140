/*
 * Reads the same JSON key as ClueExplanations, but maps its entries to puzzle clue explanations.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PuzzleClueExplanations {

    @SerializedName("clueExplanations")
    public ArrayList<PuzzleClueExplanation> clueExplanations;

}
