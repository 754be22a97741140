package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Sections {

    /**
     * Gson wrapper; the section list sits under the "sectionDetails" key.
     */
    @SerializedName("sectionDetails")
    public ArrayList<SectionDetails> sectionDetails;
}
