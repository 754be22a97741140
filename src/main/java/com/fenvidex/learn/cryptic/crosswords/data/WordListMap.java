/*
 * Maps words to WordEntry lists. findWords splits each entry's comma-separated ingredients into
 * candidate words and keeps only those no longer than the looked-up word.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WordListMap extends HashMap<String, List<WordEntry>>{

    private static final String TAG = "b";

    /**
     * Keys are stored exactly as given, while findWords looks up the lowercased word, so a key
     * containing upper case is never found.
     */
    @Override
    public List<WordEntry> put(String key, List<WordEntry> words) {
        return putWords(key, words);
    }

    public final List<String> findWords(String word){
        List<String> words = new ArrayList<>();
        List<WordEntry> entries = get(word.toLowerCase());
        if(entries!=null){
            for(WordEntry entry : entries){
                String[] split = entry.ingredients.split(",");
                for(String w : split){
                    words.add(w.trim());
                }
            }
            Collections.shuffle(words);
        }
        // Drops candidates longer than the query: for CAT with ingredients "TAC, ACT, FELINE", TAC
        // and ACT are kept in shuffled order.
        List<String> longWords = new ArrayList<String>();
        for(String w: words){
            if(w.length() > word.length()){
                longWords.add(w);
            }
        }
        words.removeAll(longWords);
        return words;
    }

    public List<WordEntry> putWords(String word, List<WordEntry> words){
        return super.put(word, words);
    }
}
