/*
 * Gson-mapped chapter record with an id, titles and sort order; children starts as an empty list
 * of progress nodes.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Chapter {
    @SerializedName("id")
    public Integer id;
    @SerializedName("title")
    public String title;
    @SerializedName("subTitle")
    public String subTitle;
    @SerializedName("order")
    public Integer order;
    List<ProgressNode> children = new ArrayList<>();
}
