/*
 * Maps words to related-word lists with case ignored: put goes through putWords, which stores
 * every key lowercased, and getWords lowercases the query to match.
 */
package com.fenvidex.learn.cryptic.crosswords.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CaseInsensitiveWordMap extends HashMap<String, List<String>>{

    private static final String TAG = "d";

    @Override
    public List<String> put(String key, List<String> words) {
        return putWords(key, words);
    }

    /**
     * Returns a new shuffled list, empty when the word has no entry; addUpperCase appends the
     * queried word in upper case, and only when an entry exists.
     */
    public final List<String> getWords(String word, boolean addUpperCase){
        List<String> words = new ArrayList<>();
        List<String> entries = get(word.toLowerCase());
        if(entries!=null){
            words.addAll(entries);
            if(addUpperCase) {
                words.add(word.toUpperCase());
            }
            Collections.shuffle(words);
        }
        return words;
    }

    public List<String> putWords(String word, List<String> words){
        return super.put(word.toLowerCase(), words);
    }
}
