/*
 * Holds an indicator word, the clue type it signals, and a guess field that the constructor leaves
 * null.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

public class Indicator{
    public String indicator;
    public ClueTypes type;
    public String indicatorGuess;

    public Indicator(String indicator, ClueTypes type){
        this.indicator = indicator; this.type = type;
    }

}
