/*
 * Gson model of one section of a chapter, tied to its chapter by chapterId, with content located
 * through src.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

public class ChapterSection {
    @SerializedName("id")
    public Integer id;
    @SerializedName("chapter")
    public Integer chapterId;
    @SerializedName("title")
    public String title;
    @SerializedName("src")
    public String src;
    @SerializedName("subTitle")
    public String subTitle;
    @SerializedName("important")
    public boolean important;
    /**
     * Stays true unless the JSON sets it, so a section counts toward progress by default.
     */
    @SerializedName("measuresProgress")
    public boolean measuresProgress = true;
}
