/*
 * Gson model holding one indicator word from a JSON list.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

public class IndicatorExample {
    @SerializedName("indicator")
    public String indicator;
}
