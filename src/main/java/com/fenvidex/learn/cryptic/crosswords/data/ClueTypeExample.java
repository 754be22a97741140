/*
 * Gson model of an example clue with its answer and answer description. clueTypeStr receives the
 * JSON clueType text, while type is a separate enum field that Gson does not fill from that key.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

public class ClueTypeExample {
    @SerializedName("id")
    public String id;
    @SerializedName("text")
    public String text;
    @SerializedName("answer")
    public String answer;
    @SerializedName("answerDesc")
    public String answerDesc;
    @SerializedName("clueType")
    public String clueTypeStr;
    public ClueTypes type;

    /**
     * Prints every field except clueTypeStr.
     */
    @Override
    public String toString(){
        return "id: " + id + ", text: " + text + ", answer:" + answer + ", answerDesc" + answerDesc + ", type: " + type;
    }
}
