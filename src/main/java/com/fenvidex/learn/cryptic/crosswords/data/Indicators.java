/*
 * Gson model of indicator word lists grouped by category, each read from its own JSON key into a
 * list of IndicatorExample entries.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Indicators {

    /**
     * For the first five lists the field names differ from their JSON keys, so renaming a field
     * must keep its SerializedName value.
     */
    @SerializedName("hidden")
    public ArrayList<IndicatorExample> hiddenIndicators;
    @SerializedName("anagram")
    public ArrayList<IndicatorExample> anagramIndicators;
    @SerializedName("homophone")
    public ArrayList<IndicatorExample> homophoneIndicators;
    @SerializedName("filling")
    public ArrayList<IndicatorExample> fillingIndicators;
    @SerializedName("container")
    public ArrayList<IndicatorExample> containerIndicators;
    /**
     * From here on, each field name matches its JSON key.
     */
    @SerializedName("firstAndLast")
    public ArrayList<IndicatorExample> firstAndLast;
    @SerializedName("middle")
    public ArrayList<IndicatorExample> middle;
    @SerializedName("palindromes")
    public ArrayList<IndicatorExample> palindromes;
    @SerializedName("acrossOnly")
    public ArrayList<IndicatorExample> acrossOnly;
    @SerializedName("downOnly")
    public ArrayList<IndicatorExample> downOnly;
    @SerializedName("acrossOrDown")
    public ArrayList<IndicatorExample> acrossOrDown;
    @SerializedName("firstLetter")
    public ArrayList<IndicatorExample> firstLetter;
    @SerializedName("lastLetter")
    public ArrayList<IndicatorExample> lastLetter;
    /**
     * A category missing from the JSON leaves its list null, so callers must check for null before
     * iterating.
     */
    @SerializedName("specificLetters")
    public ArrayList<IndicatorExample> specificLetters;
}
