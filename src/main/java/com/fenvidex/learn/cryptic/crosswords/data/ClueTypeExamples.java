/*
 * Wrapper whose list Gson reads from the JSON array under the key clueExample.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClueTypeExamples {

    @SerializedName("clueExample")
    public ArrayList<ClueTypeExample> clueExamples;

}
