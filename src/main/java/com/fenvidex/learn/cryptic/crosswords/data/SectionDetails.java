/*
 * Gson model of a section's details: titles, content source, chapter and section numbers, display
 * flags, a segue text, and the ids of an optional clue example and clue explanation.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

public class SectionDetails {
    @SerializedName("id")
    public Integer id;
    @SerializedName("title")
    public String title;
    @SerializedName("subTitle")
    public String subTitle;
    @SerializedName("src")
    public String src;
    @SerializedName("chapter")
    public Integer chapterId;
    @SerializedName("section")
    public Integer section;
    @SerializedName("parentHeading")
    public Integer parentHeading;
    @SerializedName("important")
    public Boolean important;
    @SerializedName("indicatorAndWordplayGiven")
    public Boolean indicatorAndWordplayGiven;
    @SerializedName("segue")
    public String segue;
    /**
     * Defaults to false here, whereas ChapterSection defaults the same key to true.
     */
    @SerializedName("measuresProgress")
    public Boolean measuresProgress = false;
    @SerializedName("clueExample")
    public String clueExampleId;
    @SerializedName("clueExplanation")
    public String clueExplanationId;
    /**
     * Has no SerializedName, so Gson matches it by field name if that key appears.
     */
    public Chapter chapterItem;
}
