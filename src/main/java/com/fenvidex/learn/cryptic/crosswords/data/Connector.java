/*
 * Gson model that pairs a connector word from a clue with an integer index.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

public class Connector{
        @SerializedName("connector")
        public String connector;
        @SerializedName("index")
        public int index;
    }
