/*
 * Records one part of an answer: its clue type, a list of indicators found for it, and up to two
 * source ingredients.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import java.util.ArrayList;
import java.util.List;

public class AnswerIngredient {
        public ClueTypes type;
        public List<Indicator> indicators;
        public Ingredient derivedFrom;
        public Ingredient derivedFrom2;

        /**
         * Only derivedFrom is set; derivedFrom2 stays null until assigned.
         */
        public AnswerIngredient(ClueTypes type, Ingredient derivedFrom) {
            indicators = new ArrayList<>();
            this.type = type;
            this.derivedFrom = derivedFrom;
        }
    }
