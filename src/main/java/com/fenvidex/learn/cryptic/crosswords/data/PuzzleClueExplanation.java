/*
 * Gson model linking a puzzle clue id to its definition text and HTML explanation.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

public class PuzzleClueExplanation {

    @SerializedName("id")
    public String id;
    @SerializedName("definition")
    public String definition;
    @SerializedName("explanationHtml")
    public String explanationHtml;
}
