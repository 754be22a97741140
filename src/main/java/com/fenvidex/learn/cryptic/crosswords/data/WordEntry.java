/*
 * Gson model of a word-list entry whose ingredients and explanation come from capitalised JSON
 * keys; entries sort by word, ignoring case.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

public class WordEntry implements Comparable<Object> {

    @SerializedName("Ingredient")
    public String ingredients;

    @SerializedName("Explanation")
    public String explanation;
    public String word;
    public boolean marked;

    /**
     * Casts its argument, so comparing with anything other than a WordEntry throws
     * ClassCastException; a null word on either side also throws.
     */
    @Override
    public int compareTo(Object another) {
        return compareWords((WordEntry) another);
    }

    public int compareWords(WordEntry another){
        return this.word.toLowerCase().compareTo(another.word.toLowerCase());
    }
}
