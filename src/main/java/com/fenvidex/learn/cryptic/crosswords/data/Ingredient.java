/*
 * Models one wordplay step of a clue: the expected input and result read from JSON, plus the
 * user's guesses at the input, result and clue type. A derived step builds its input from the
 * results of the ingredients in derivedFromIngredients. getInput and getInputGuess then keep the
 * guess equal to that input. Each correctness check compares a guess with its expected value,
 * ignoring case.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Ingredient {

        @SerializedName("displayInput")
        private String displayInput;
        public ClueTypes clueType;
        @SerializedName("index")
        public Integer index;
        @SerializedName("input")
        private String input;
        /**
         * A non-empty array marks the step as derived. getInput reads its sources from
         * derivedFromIngredients, not from these numbers.
         */
        @SerializedName("derivedFrom")
        public Integer[] derivedFrom = new Integer[0];
        @SerializedName("result")
        public String result;
        @SerializedName("indicators")
        public Integer[] indicators;
        private String typeGuess;

        @SerializedName("type")
        public String typeStr;

        public List<Ingredient> derivedFromIngredients = new ArrayList<>();

        /**
         * For a derived step, a null or empty input is replaced by each source's result followed
         * by a space, so results CAT and S give "CAT S " with a trailing space. An input that is
         * already set is kept. In both cases the guess is overwritten with the input.
         */
        public String getInput(){
            if(derivedFrom.length > 0){
                StringBuilder builder = new StringBuilder();
                for(Ingredient ingredient : derivedFromIngredients){
                    builder.append(ingredient.result);
                    builder.append(" ");
                }

                if(input == null || input.equals("")) {
                    this.input = builder.toString();
                }

                this.inputGuess = this.input;
            }
            return input;
        }

        public String getDisplayInput(){
            return displayInput;
        }

        public boolean isDerived() {
            return derivedFrom.length > 0;
        }

        public void setInput(String input) {
            this.input = input;
        }

        // User entry and state
        private String inputGuess;

        public String getInputGuess() {
            // Derived ingredients always echo input, replacing any guess the user set. getInput
            // builds that input from the sources if it is not yet set.
            if(derivedFrom.length > 0) inputGuess = getInput();
            else if(inputGuess == null) inputGuess = "";
            return inputGuess;
        }

        /**
         * Null is turned into an empty string, so the correctness checks never compare against a
         * null guess.
         */
        public void setInputGuess(String inputGuess) {
            if(inputGuess == null) inputGuess = "";
            this.inputGuess = inputGuess;
        }


        private String resultGuess;

        public String getResultGuess() {
            if(resultGuess == null) resultGuess = "";
            return resultGuess;
        }

        public void setResultGuess(String resultGuess) {
            if(resultGuess == null) resultGuess = "";
            this.resultGuess = resultGuess;
        }

        /**
         * A derived step's guess is copied from its input, so only a non-derived guess can fail
         * this check.
         */
        public boolean inputIsCorrect(){
            if(getInputGuess().equalsIgnoreCase(getInput())) return true;
            return false;
        }

        /**
         * Dots are removed from the guess first, so "C.A.T" matches CAT; a null result throws.
         */
        public boolean resultIsCorrect(){
            if(result.equalsIgnoreCase(getResultGuess().replace(".", ""))) return true;
            return false;
        }

        public String getTypeGuess() {
            if(typeGuess == null) typeGuess = "";
            return typeGuess;
        }

        public void setTypeGuess(String typeGuess) {
            this.typeGuess = typeGuess;
        }

        public boolean isTypeCorrect(){
            // Reads the field directly, so typeGuess must be set or initialised through
            // getTypeGuess first. The guess holds the pretty name that the dropdown shows.
            if(clueType != null && typeGuess.equalsIgnoreCase(clueType.getPrettyName())) return true;
            return false;
        }
    }
