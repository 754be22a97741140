/*
 * Moves a cursor over the puzzle grid and writes letters at it, keeping a row, a column and an
 * acrossMode flag. In acrossMode the cursor moves along the row index, and otherwise along the
 * column. The find methods step over runs of blocks recursively and return -1 past the grid, and
 * the move and step methods leave the cursor in place when they get -1. The constructor takes the
 * start cell and the first direction from the puzzle.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

import com.fenvidex.learn.cryptic.crosswords.LearnCrosswordActivity;

/**
 * Tracks the cursor row, column and direction over a CrosswordPuzzle. Cells whose value is '.' are
 * treated as blocks, and movement skips them.
 */
public class GridController {

    public boolean acrossMode;
    public String answer;
    String label;
    // Number and text of the down clue last highlighted by the grid view
    public String clueNumber;
    public String clueText;
    int anchorRow = 0;
    int anchorCol = 0;
    int acrossSlot = 0;
    int downSlot = 0;
    private CrosswordPuzzle puzzle = null;
    private int row;
    private int col = 0;

    /**
     * Starts on the puzzle's first clue cell: across when that cell has an across clue, down when
     * it has only a down clue, and across when it has neither.
     */
    public GridController(CrosswordPuzzle puzzle) {
        this.acrossMode = true;
        this.puzzle = puzzle;
        this.row = puzzle.firstClueX;
        this.col = puzzle.firstClueY;
        if (hasDownClue()) {
            acrossMode = false;
        }
        if (hasAcrossClue()) {
            acrossMode = true;
        }
    }

    /**
     * setCell receives the column before the row.
     */
    public void enterLetter(char c) {
        this.puzzle.setCell(c, this.col, this.row);
    }

    /**
     * True when the next cell in the current direction is a block or lies off the grid. If that
     * cell holds a letter, the find call returns its index unchanged, and the comparison is false.
     */
    private boolean canAdvance() {
        boolean checkNext = false;
        if (acrossMode) {
            if (findNextRow(row + 1, col) != row + 1) {
                checkNext = true;
            }
        } else {
            if (findNextCol(row, col + 1) != col + 1) {
                checkNext = true;
            }
        }
        return checkNext;
    }

    /**
     * Returns true without moving when the next cell is a block. Otherwise it steps one cell,
     * using the jump rule of moveRight or moveDown, and returns whether the new next cell is a
     * block, so true means the cursor ends on the last cell of its word.
     */
    public boolean moveNext(boolean incomplete, boolean checkBackground) {
        boolean result = false;
        if (this.canAdvance()) {
            result = true;
        } else if (this.acrossMode) {
            this.moveDown(incomplete, checkBackground);
            result = this.canAdvance();
        } else {
            this.moveRight(incomplete, checkBackground);
            result = this.canAdvance();
        }
        return result;
    }

    /**
     * Steps back one letter cell, along the row index in acrossMode and along the column
     * otherwise, without the filled-cell jump.
     */
    public void moveToPrevious() {
        if (acrossMode) {
            stepUp();
        } else {
            stepLeft();
        }
    }

    /**
     * Steps left over any blocks and stays put when no letter cell remains.
     */
    public void stepLeft() {
        int t = findPrevCol(row, col - 1);
        if (t != -1) {
            col = t;
        }
    }

    public boolean isCellSolved() {
        return puzzle.isCellFilled(row, col);
    }

    public boolean canMoveForward() {
        return canAdvance();
    }

    public void moveRight(boolean incomplete, boolean checkBackground) {
        int t = findNextCol(row, col + 1);
        if (t != -1) {
            col = t;
            // With jumpFilledCells on, landing on a filled cell moves on to getCursorEnd(). This
            // does not happen when incomplete or checkBackground is set, or when getCursorEnd()
            // returns -1.
            if (!checkBackground && !incomplete && LearnCrosswordActivity.jumpFilledCells && puzzle.isCellFilled(row, col)) {
                int nc = puzzle.getCursorEnd();
                if (nc != -1) {
                    col = nc;
                }
            }
        }
    }

    public void stepUp() {
        int t = findPrevRow(row - 1, col);
        if (t != -1) {
            row = t;
        }
    }

    /**
     * Uses the same jump rule as moveRight, applied along the row index.
     */
    public void moveDown(boolean incomplete, boolean checkBackground) {
        int t = findNextRow(row + 1, col);
        if (t != -1) {
            row = t;
            if (!checkBackground && !incomplete && LearnCrosswordActivity.jumpFilledCells && puzzle.isCellFilled(row, col)) {
                int nr = puzzle.getCursorEnd();
                if (nr != -1) {
                    row = nr;
                }
            }
        }
    }

    /**
     * Walks left over blocks and returns the first letter column. It relies on getCell reading
     * off-grid cells as blocks so the walk can reach -1. In a row ".A.." starting at 3, it visits
     * 3 and 2 and returns 1.
     */
    public int findPrevCol(int puzzleRow, int puzzleCol) {
        if (puzzle.getCell(puzzleRow, puzzleCol) == '.') {
            if (puzzleCol < 0) {
                return -1;
            } else {
                return this.findPrevCol(puzzleRow, puzzleCol - 1);
            }
        } else {
            return puzzleCol;
        }
    }

    /**
     * Walks right over blocks to the first letter column, or returns -1 once the index passes the
     * bound while still on blocks.
     */
    public int findNextCol(int puzzleRow, int puzzleCol) {
        if (puzzle.getCell(puzzleRow, puzzleCol) == '.') {
            if (puzzleCol >= this.puzzle.height) {
                return -1;
            } else {
                return this.findNextCol(puzzleRow, puzzleCol + 1);
            }
        } else {
            return puzzleCol;
        }
    }

    /**
     * Walks down the row index over blocks, in the same pattern as findNextCol.
     */
    public int findNextRow(int puzzleRow, int puzzleCol) {
        if (puzzle.getCell(puzzleRow, puzzleCol) == '.') {
            if (puzzleRow >= this.puzzle.width) {
                return -1;
            } else {
                return this.findNextRow(puzzleRow + 1, puzzleCol);
            }
        } else {
            return puzzleRow;
        }
    }

    public int findPrevRow(int puzzleRow, int puzzleCol) {
        if (puzzle.getCell(puzzleRow, puzzleCol) == '.') {
            if (puzzleRow < 0) {
                return -1;
            } else {
                return this.findPrevRow(puzzleRow - 1, puzzleCol);
            }
        } else {
            return puzzleRow;
        }
    }

    /**
     * Index 0 of cellClueIndices is the one read here and index 1 is read by hasDownClue; -1 means
     * there is no clue.
     */
    public boolean hasAcrossClue() {
        return puzzle.cellClueIndices[row][col][0] != -1;
    }

    public boolean hasDownClue() {
        return puzzle.cellClueIndices[row][col][1] != -1;
    }

    /**
     * A cell on the first row returns false instead of counting the edge as a block.
     */
    public boolean hasBlankAbove() {
        if (row - 1 < 0) {
            return false;
        } else {
            return puzzle.getCell(row - 1, col) == '.';
        }
    }

    public boolean hasBlankLeft() {
        if (col - 1 < 0) {
            return false;
        } else {
            return puzzle.getCell(row, col - 1) == '.';
        }
    }

    /**
     * True on the first cell of the word in the current direction. Unlike hasBlankAbove and
     * hasBlankLeft, the grid edge counts, as getCell reads cells off the grid as blocks.
     */
    public boolean isAtWordStart() {
        return acrossMode ? puzzle.getCell(row - 1, col) == '.' : puzzle.getCell(row, col - 1) == '.';
    }

    /**
     * Sets the direction and puts the cursor on the clue's first cell, using the start X as the
     * row and the start Y as the column.
     */
    public void selectClue(boolean acrossMode, int clueIndex) {
        this.acrossMode = acrossMode;
        if (acrossMode) {
            row = puzzle.getAcrossStartX(clueIndex);
            col = puzzle.getAcrossStartY(clueIndex);
        } else {
            row = puzzle.getDownStartX(clueIndex);
            col = puzzle.getDownStartY(clueIndex);
        }
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    /**
     * Stores the position as given, without checking bounds or blocks.
     */
    public void setPosition(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
