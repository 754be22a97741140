/*
 * Gson model of a worked clue: the clue, answer and definition, its ingredients and hidden
 * ingredients, connectors and indicators, an HTML explanation and hint text. It also holds fields
 * for the user's guesses at the definition, indicator and connector.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Explanation {
    @SerializedName("id")
    public String id;
    @SerializedName("clue")
    public String clue;
    @SerializedName("answer")
    public String answer;
    @SerializedName("definition")
    public String definition;
    @SerializedName("ingredients")
    public List<Ingredient> ingredients;
    @SerializedName("hiddenIngredients")
    public List<Ingredient> hiddenIngredients;
    @SerializedName("connectors")
    public List<Connector> connectors;
    @SerializedName("indicators")
    public List<Indicator> indicators;
    @SerializedName("explanationHtml")
    public String explanationHtml;
    @SerializedName("textHint")
    public String textHint;
    @SerializedName("definitionGuess")
    public String definitionGuess;
    /**
     * A Boolean wrapper that defaults to false when the key is absent; an explicit JSON null
     * leaves it null.
     */
    @SerializedName("indicatorGiven")
    public Boolean indicatorGiven = false;
    @SerializedName("indicatorGuess")
    public String indicatorGuess;
    @SerializedName("connectorGuess")
    public String connectorGuess;

}
