/*
 * Gson-mapped, titled and ordered entry; explanation has no SerializedName, so Gson matches it by
 * field name.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

public class ClueExplanation {
    @SerializedName("id")
    public Integer id;
    @SerializedName("title")
    public String title;
    @SerializedName("order")
    public Integer order;
    public Explanation explanation;
}
