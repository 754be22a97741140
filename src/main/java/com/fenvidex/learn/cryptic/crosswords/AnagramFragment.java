/*
 * Runs an anagram exercise in which each non-space letter of the solution becomes a draggable
 * TileView that can be dropped into a slot of the AnswerView board. After the board's first
 * layout, a delayed task builds the tiles, puts any letters already in answer onto the board and
 * shuffles the rest around a circle. Touch events pick up, move and drop tiles, and each drop sets
 * the tile's slotIndex. updateAnswer then rebuilds answer from those indices and pushes it into
 * the board. The board decides correctness, and the result listener is told when a drag ends and
 * when the answer is revealed.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AnagramFragment extends AnimatedAnswerFragment implements View.OnDragListener, View.OnTouchListener {

    private final static String TAG = "a";
    /**
     * Edge length of a tile in pixels, set by layoutTiles; it stays 0 until then, and onTouch uses
     * it for the snap-back margin.
     */
    int tileSize;
    /**
     * Current guess; after updateAnswer it has exactly solution.length() characters, with a space
     * for each empty slot.
     */
    String answer;
    String solution;
    /**
     * Board rectangle in root-view coordinates, computed on the first drop and reused after that.
     */
    private Rect boardBounds;
    AnswerView board = null;
    /**
     * One tile per non-space character of solution, in solution order; this order sets each tile's
     * angle on the circle and which tile wins a touch hit test.
     */
    List<TileView> tiles = new ArrayList<>();
    RelativeLayout tileLayout = null;
    boolean completed = false;
    /**
     * True when the fragment opened with answer already equal to solution, ignoring case; it stops
     * updateAnswer from replaying the particle effect.
     */
    private boolean solvedOnOpen = false;
    /**
     * Tile held between ACTION_DOWN and ACTION_UP; null when no drag is active.
     */
    private TileView draggedTile;
    private boolean wasShown = false;

    public static AnagramFragment newInstance(ProgressNode section,
                                              String answer, String solution,
                                              OnResultChangedListener resultListener) {
        AnagramFragment fragment = new AnagramFragment();
        fragment.section = section;
        fragment.answer = answer;
        fragment.solution = solution;
        fragment.listener = resultListener;
        // The arguments bundle is empty and every value lives in fields, so a fragment recreated
        // by the system has a null section and skips all setup in onCreateView.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed so that onPrepareOptionsMenu is called to hide the menu groups.
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.fragment_anagram_tool2, container, false);
        if (section != null) {
            board = rootView.findViewById(R.id.answerTiles);
            // Kept hidden until the delayed task below has laid out the board and built the tiles.
            board.setVisibility(View.INVISIBLE);
            board.setupTiles(getContext(), solution, true, false, false);
            board.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so that this setup runs for the first layout pass only;
                    // later passes would otherwise add another set of tiles.
                    board.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    board.layoutTiles();
                    // By the time this task runs, onCreateView has returned, so tileLayout, which
                    // is assigned further down, is already set.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            board.setVisibility(View.VISIBLE);
                            for (int ix = 0; ix < solution.length(); ix++) {
                                if (solution.charAt(ix) == ' ') {
                                    continue;
                                }
                                // If the fragment has lost its context, every character is skipped
                                // and no tiles are made.
                                if (getContext() == null) {
                                    continue;
                                }
                                TileView tileView = new TileView(getContext());

                                tileView.showGuess(solution.charAt(ix), false, false, false);
                                tileView.setBackground(getResources().getDrawable(R.drawable.tile));
                                tileView.setTag("" + solution.charAt(ix));
                                tiles.add(tileView);
                                tileLayout.addView(tileView);
                            }
                            // The root view's size sets the centre of the tile circle.
                            int width = rootView.getWidth();
                            int height = rootView.getHeight();
                            layoutTiles(width, height);
                            // updateAnswer must follow layoutTiles, which assigns slotIndex for
                            // letters already in answer; shuffleTiles then moves only the tiles
                            // left off the board.
                            updateAnswer();
                            shuffleTiles();
                        }
                    }, 50);
                }
            });

            rootView.findViewById(R.id.shuffleButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shuffleTiles();
                }
            });

            rootView.findViewById(R.id.revealButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting answer to solution makes layoutTiles send every tile to its matching
                    // slot; updateAnswer then rebuilds answer from those slot indices.
                    answer = solution;
                    layoutTiles(rootView.getWidth(), rootView.getHeight());
                    updateAnswer();
                    showParticles(getActivity(), getView(), 20);
                    if(listener != null) {
                        listener.onResultChanged();
                    }
                }
            });

            tileLayout = rootView.findViewById(R.id.fragAnagramLayout);
            // Dragging is driven by raw touch events on the root view; onDrag only repositions the
            // held tile.
            rootView.setOnTouchListener(this);
            rootView.setOnDragListener(this);

            // Compared ignoring case, unlike the case-sensitive letter matching in layoutTiles.
            if (answer != null && solution != null && answer.equalsIgnoreCase(solution)) {
                solvedOnOpen = true;
            }
        }

        return rootView;
    }

    /*
    Swaps the resting positions of the tiles that are not placed on the board.
    */
    private void shuffleTiles() {
        Random rand = new Random(System.currentTimeMillis());
        // Only tiles off the board (slotIndex -1) take part; tiles sitting in slots keep their
        // places.
        List<TileView> toShuffles = new ArrayList<>();
        for (TileView tileView : tiles) {
            if (tileView.slotIndex == -1) {
                toShuffles.add(tileView);
            }

        }
        // A single loose tile has no partner; with none at all, the loop below ends at once.
        if(toShuffles.size() == 1) return;

        // The shuffled list is consumed in pairs: the head is swapped with a random later element,
        // and both are removed.
        Collections.shuffle(toShuffles);
        boolean shuffleDone = false;
        while (!shuffleDone) {
            if (toShuffles.size() >= 2) {
                // random is in [0, size-2], so p2 can be any element after the head; for example,
                // with 4 tiles and random 1, p2 is index 2.
                int random = rand.nextInt(toShuffles.size() - 1);
                TileView p1 = toShuffles.get(0);
                TileView p2 = toShuffles.get(random + 1);
                // swap home x
                int toSwap = p1.homeX;
                p1.homeX = p2.homeX;
                p2.homeX = toSwap;
                // swap home y
                toSwap = p1.homeY;
                p1.homeY = p2.homeY;
                p2.homeY = toSwap;

                // Only the home positions are swapped; the animation then moves both tiles to
                // their new homes over 300 ms.
                p1.animate().x(p1.homeX).y(p1.homeY).setDuration(300);
                p2.animate().x(p2.homeX).y(p2.homeY).setDuration(300);

                // After the head is removed, p2 sits at index random (index 2 shifts to 1 in the
                // example), so the second removal takes out exactly p2.
                toShuffles.remove(0);
                toShuffles.remove(random);

            } else if (toShuffles.size() == 1) {
                // With an odd count one tile is left over; it swaps with the first other loose
                // tile in tiles order, or with itself if there is none. For example, 5 loose tiles
                // make two pairs plus this extra swap.
                TileView p1 = toShuffles.get(0);
                TileView p2 = toShuffles.get(0); // defaults to itself
                for (TileView tileView : tiles) {
                    if(tileView.slotIndex == -1 && p1 != tileView) {
                        p2 = tileView;
                        break;
                    }
                }

                // swap home x
                int toSwap = p1.homeX;
                p1.homeX = p2.homeX;
                p2.homeX = toSwap;
                // swap home y
                toSwap = p1.homeY;
                p1.homeY = p2.homeY;
                p2.homeY = toSwap;

                p1.animate().x(p1.homeX).y(p1.homeY).setDuration(300);
                p2.animate().x(p2.homeX).y(p2.homeY).setDuration(300);

                toShuffles.remove(0);
            }
            else {
                shuffleDone = true;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a section, as when the system recreates the fragment, onCreateView bound no
        // board.
        if (section != null) {
            board.readGuessFromTiles();
        }
    }

    /**
     * Hides the chapter, clue-explanation and puzzle-grid menu groups while this fragment is
     * shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.chapter_menu, false);
        menu.setGroupVisible(R.id.clue_explanation_menu, false);
        menu.setGroupVisible(R.id.puzzle_grid_menu, false);
    }

    /**
     * Sizes every tile and gives each a home on a circle, then sends each tile whose letter
     * appears in answer to the matching board slot.
     */
    private void layoutTiles(int width, int height) {

        int exposedTiles = solution.length();
        // At least 8 tile widths share the board: an 800 px board gives 100 px tiles for CAT,
        // which uses 8, and 80 px tiles for a 10-letter solution.
        if (solution.length() < 8) exposedTiles = 8;
        tileSize = board.getWidth() / exposedTiles;
        float cx = width / 2;
        float cy = height / 2;

        int memberIndex = 0;
        // The circle is centred in the given area, with a radius of a quarter of its height.
        int radius = height / 4;


        // Working copy of answer; each matched slot is overwritten so that no two tiles can claim
        // it.
        StringBuilder guessBuild;
        if (answer != null) {
            guessBuild = new StringBuilder(answer);
        } else {
            guessBuild = new StringBuilder("");
        }

        // Spread the tiles around a circle
        double offset = 0;

        for (TileView tile : tiles) {
            double angle;
            if (memberIndex == 0) {
                angle = offset;
            } else {
                // Tiles are spaced evenly by index: with 4 tiles the angles are 0, π/2, π and
                // 3π/2, so tile 0 sits right of centre and tile 1 below it, since screen y grows
                // downward.
                angle = (offset + ((2 * Math.PI / tiles.size() * memberIndex)));
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tile.getLayoutParams();
            params.width = tileSize;
            params.height = tileSize;
            tile.setLayoutParams(params);

            // Subtracting half a tile centres the tile on the circle point; the result is
            // truncated to whole pixels.
            float lx = (int) (cx - tileSize / 2 + radius * Math.cos(angle));
            float ly = (int) (cy - tileSize / 2 + radius * Math.sin(angle));

            // Matching is case-sensitive and takes the first unclaimed occurrence, so for answer
            // LEVEL the two L tiles go to slots 0 and 4 in turn.
            if (guessBuild.indexOf(tile.getGuess()) != -1) {

                int index = guessBuild.indexOf(tile.getGuess());
                tile.slotIndex = index;
                guessBuild.setCharAt(index, tile.getGuess().charAt(0));
                tile.animate().x(board.tiles.get(index).getTileBounds().left)
                        .y(board.tiles.get(index).getTileBounds().top).setDuration(300);
                // Marks the slot as taken; a tile whose letter is not found goes to its circle
                // home instead.
                guessBuild.setCharAt(index, '9');


            } else {
                tile.animate().x(lx).y(ly).setDuration(300);
            }

            // The home is recorded even for tiles placed on the board, so a tile pulled off later
            // can return to its spot on the circle.
            tile.homeX = (int) lx;
            tile.homeY = (int) ly;


            memberIndex++;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN picks the first tile in tiles order under the finger. Tile x is compared
        // directly, but tile y is offset by tileLayout's y, because tiles are positioned inside
        // that layout while the event is in root-view coordinates.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (TileView tile : tiles) {
                // x, y = tile's x, y clicked
                if (tile.getX() < event.getX() && event.getX() < tile.getX() + tile.getWidth() &&
                        tileLayout.getY() + tile.getY() < event.getY() && event.getY() < tileLayout.getY() + tile.getY() + tile.getHeight()) {
                    draggedTile = tile;
                    // Picking up a tile always takes it out of its slot, so updateAnswer clears
                    // its letter before the drop decides where it goes.
                    draggedTile.slotIndex = -1;
                    updateAnswer();
                    draggedTile.bringToFront();
                    break;
                }

            }
            // Returning true on ACTION_DOWN keeps the MOVE and UP events of this gesture coming
            // here.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (draggedTile != null) {
                // textWidth and textHeight come from the tile's last onDraw; the same offset is
                // added back on drop to find the target slot.
                draggedTile.setX(event.getX() - draggedTile.textWidth);
                draggedTile.setY(event.getY() - draggedTile.textHeight);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (draggedTile != null) {
                // Cached on first use, so it reflects where the board was at the first drop.
                if(boardBounds == null) {
                    boardBounds = new Rect((int) board.getX(), (int) board.getY(),
                            (int) board.getX() + board.getWidth(), (int) board.getY() + board.getHeight());
                }

                if (boardBounds.intersects(
                                (int) draggedTile.getX(), (int) draggedTile.getY(),
                                (int) draggedTile.getX() + draggedTile.getWidth(), (int) draggedTile.getY() + draggedTile.getHeight())
                        ) {
                    int i = 0;
                    boolean found = false;
                    // i counts board tiles and so matches the character index in solution, spaces
                    // included.
                    for (TileView tileView : board.tiles) {
                        if (tileView.getTileBounds().contains(
                                (int) (draggedTile.getX() + draggedTile.textWidth), (int) (draggedTile.getY() + draggedTile.textHeight))) {
                            // A slot that holds a space in solution cannot take a tile: the loop
                            // stops with found still false, and the tile goes home.
                            if(solution.charAt(i) != ' ') {
                                draggedTile.slotIndex = i;
                                draggedTile.animate().x(tileView.getTileBounds().left).y(tileView.getTileBounds().top).setDuration(300);
                                updateAnswer();
                                if(board.isSolved()) {
                                    showParticles(getActivity(), getView(), 20);
                                }
                                found = true;
                            }
                            break;
                        }
                        i++;
                    }
                    // Also covers a drop that touches the board but hits no slot.
                    if (!found) {
                        draggedTile.animate().x(draggedTile.homeX).y(draggedTile.homeY).setDuration(300);
                    }
                } else {
                    // A tile dropped off the board stays where it lands, unless it is within 1.2
                    // tile sizes of an edge of the view; then it animates home.
                    draggedTile.slotIndex = -1;
                    // test bounds, and if its out, snap back to the last good location.
                    if (draggedTile.getX() - tileSize * 1.2 < 0 ||
                            draggedTile.getX() + tileSize * 1.2 > v.getWidth() ||
                            draggedTile.getY() - tileSize * 1.2 < v.getY() ||
                            draggedTile.getY() + tileSize * 1.2 > v.getY() + v.getHeight()) {
                        draggedTile.animate().x(draggedTile.homeX).y(draggedTile.homeY).setDuration(300);
                    }
                    updateAnswer();
                }
            }

            // The listener is told about every finished touch, even one that picked up no tile.
            if (listener != null) {
                listener.onResultChanged();
            }
            draggedTile = null;

        }

        return true;
    }

    /**
     * Rebuilds answer from slot indices alone: it starts with solution.length() spaces and writes
     * each placed tile's letter at its slotIndex. For solution CAT with only the A tile in slot 1,
     * the result is " A ".
     */
    private void updateAnswer() {

        // A new char array is filled with '\0', so the replace yields a string of spaces as long
        // as the solution.
        String filler = new String(new char[solution.length()]).replace('\0', ' ');

        StringBuffer guessBuilder = new StringBuffer(filler);
        for (TileView tileView : tiles) {
            if (tileView.slotIndex != -1) {
                guessBuilder.setCharAt(tileView.slotIndex, tileView.getGuess().charAt(0));
            }
        }

        answer = guessBuilder.toString();

        // getGuess, getAnswer and isCorrect all read from the board, not from the answer field.
        board.setGuess(answer);
        board.readGuessFromTiles();
        // Particles play on every update that leaves the board solved, unless it was already
        // solved on open.
        if(!solvedOnOpen) {
            if (isCorrect()) {
                showParticles(getActivity(), getView(), 20);
            }
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Moves the held tile to the drag position; returning true keeps drag events arriving.
        if (draggedTile != null) {

            draggedTile.setX(event.getX());
            draggedTile.setY(event.getY());
        }
        return true;
    }

    @Override
    public String getGuess() {
        return board.getGuess();
    }

    @Override
    public boolean isCorrect() {
        return board.isSolved();
    }

    @Override
    public String getAnswer() {
        // Same value as getGuess: the board's current guess, with spaces for empty slots.
        return board.getGuess();
    }
}
