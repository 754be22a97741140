/*
 * Wrapper that Gson fills with the sections found under the JSON key chapterSections.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChapterSections {
    @SerializedName("chapterSections")
    public ArrayList<ChapterSection> chapterSections;

}
