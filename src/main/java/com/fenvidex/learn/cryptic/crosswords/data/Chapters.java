/*
 * Wrapper that Gson fills from the JSON array of chapters.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Chapters {
    @SerializedName("chapters")
    public ArrayList<Chapter> chapters;
}
