/*
 * Wrapper that Gson fills from the JSON clueExplanations array of ClueExplanation entries.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClueExplanations {
    @SerializedName("clueExplanations")
    public ArrayList<ClueExplanation> clueExplanations;

}
