/*
 * Reads puzzles from a raw binary resource and caches them per pack in two static maps, keyed by
 * the pack id as a string, one holding puzzles and one holding display names. getPuzzles calls
 * loadPuzzles while the cache is empty, and loadPuzzles stores whatever it read even when reading
 * fails, so each pack is read at most once.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

import android.content.Context;

import com.fenvidex.learn.cryptic.crosswords.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PuzzleLoader {

    static Map<String, ArrayList<CrosswordPuzzle>> puzzlesByPack = new HashMap<>();
    static Map<String, ArrayList<String>> puzzleNamesByPack = new HashMap<>();

    /**
     * Loads only while no pack is cached; after that it returns the stored list for packId, or
     * null for a pack that was never loaded.
     */
    public static ArrayList<CrosswordPuzzle> getPuzzles(Context context, int packId) {
        if (puzzlesByPack.isEmpty()) {
            loadPuzzles(context, packId);
        }

        return puzzlesByPack.get(packId + "");
    }

    public static void loadPuzzles(Context context, final int packId) {
        if (puzzlesByPack.get(packId + "") != null) {
            return;
        }

        ArrayList<CrosswordPuzzle> list = new ArrayList<>();
        ArrayList<String> puzzleNames = new ArrayList<>();
        HashMap<Integer, CrosswordPuzzle> puzzleMap = new HashMap<>();
        DataInputStream is = null;
        try {
            if (packId == 0) {
                is = new DataInputStream(context.getResources().openRawResource(R.raw.background));

            }

            // The stream starts with a UTF version string and then a puzzle count.
            String ver  = is.readUTF();
            int cnt = is.readInt();
            ArrayList<CrosswordPuzzle> pzzs = new ArrayList<>();
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < cnt; ++i) {
                CrosswordPuzzle p = new CrosswordPuzzle(context);
                p.packId = packId;

                // Each record has two ints before the puzzle body; the second one is the puzzle
                // id, which is kept in puzzleIndex.
                int pip = is.readInt();
                int puzzleId = is.readInt();
                p.load(is, false);
                // The list keeps the file order, and CrosswordActivity indexes it by position
                // rather than by puzzleIndex.
                list.add(p);
                // Names are numbered from 1, so the first record is "Puzzle 1".
                puzzleNames.add("Puzzle " + (i + 1));
                p.puzzleIndex = puzzleId;
                builder.append("puzzleId = ").append(puzzleId).append(",");

                puzzleMap.put(puzzleId, p);
                pzzs.add(p);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // These are stored in finally, so a failed read still caches the puzzles read so far,
            // possibly none, and the pack is not read again.
            puzzlesByPack.put(packId + "", list);
            puzzleNamesByPack.put(packId + "", puzzleNames);
        }
    }
}
