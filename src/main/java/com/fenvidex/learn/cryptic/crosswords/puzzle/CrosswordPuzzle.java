/*
 * Holds one crossword: it decodes a grid, numbered clues and answers from a binary stream, works
 * out where each word starts and which cells each clue covers, and tracks the player's letters and
 * the play state. load must run first; initialize then numbers the cells, creates the
 * GridController and builds the navigable clue list, in that order. Grid arrays are indexed
 * [x][y], while solution and serialized answers are row-major strings, and the inherited cursorRow
 * and cursorCol serve as x and y. Editing, reveal and check methods update playState, and the clue
 * navigation methods move cursor, anchor and the controller's direction together.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

import android.content.Context;

import com.fenvidex.learn.cryptic.crosswords.LearnCrosswordActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class CrosswordPuzzle extends PuzzleBase{
	
    /**
     * Total clue records read by load, across and down together; the -2 marker that switches to
     * down clues is read inside a record and is not counted separately.
     */
    int clueCount;
    
    int blockCount;
	
    /**
     * Created by ensureController; it holds the across/down mode and the displayed position, so
     * navigation and updateDirection need it to exist first.
     */
    GridController controller;
    
    /**
     * Makes initialize do nothing after its first run.
     */
    boolean initialized = false;
    
	/**
	 * Player letters indexed [x][y]; '.' marks an empty cell and ' ' a cleared one, and both count
	 * as blank in isWordFilled, findNextEmptyCell and getCursorEnd.
	 */
	public  char              playerGrid[][];
	
	/**
	 * Answer letters row by row after rot13 decoding, so cell x,y is at x + y*width; '.' marks a
	 * block.
	 */
	public  String            solution;
	
	public  int               width;
	
	public  int               height;
	
	/**
	 * One row per across clue in stream order: [0] the number as text, [1] the clue text, [2] the
	 * answer, whose length sets how many cells the word covers.
	 */
	public  String[][]        acrossClues;
	
	/**
	 * Same layout as acrossClues, for down clues.
	 */
	public  String[][]        downClues;
	
	/**
	 * Position of the cell numbered 1 by numberCells, used by getCurrentClue as a fallback cursor;
	 * firstIsAcross is true when that cell starts an across word, even if a down word starts there
	 * too.
	 */
	public  int               firstClueX;
	
	public  int firstClueY = -1;
	
	public boolean firstIsAcross;
	
	/**
	 * Clue number text for each cell that starts a word, indexed [x][y]; null elsewhere.
	 */
	public  String            cellNumbers[][];
	
	public  int               packId = 0;
	
	// The highlighted cell, [x][y] like the cursor
	public  int               anchorX, anchorY;
	
	// Text dump of the loaded stream
	public  String            header = "";
	
	/**
	 * For each cell [x][y], the index of its across clue ([0])
	 * and of its down clue ([1]). The value -1 means no clue.
	 */
	public  int               cellClueIndices[][][];
	
	/**
	 * Start cell of each across clue, indexed like acrossClues and filled by registerClue.
	 */
	private int               acrossStartX[];
	private int               acrossStartY[];
	
	/**
	 * Same as acrossStartX and acrossStartY, for down clues.
	 */
	private int               downStartX[];
	private int               downStartY[];
	
	/**
	 * Zero-based; getExplanation adds 1 when naming the explanation file.
	 */
	public  int               puzzleIndex = 0;
	
	private static final String TAG = "b";
	

	/**
	 * Filled by buildClues: across clue i maps to i and down clue i to acrossClues.length + 1 + i.
	 */
	public HashMap<String, Integer> clueIndexByKey = new HashMap<String, Integer>();
	
	/**
	 * Positions of the two header entries in clues, which getNextClue and getPreviousClue step
	 * over.
	 */
	private int acrossHeaderIndex;
	private int downHeaderIndex;
	
	/**
	 * Across header, across clues, down header, down clues, in that order; clue navigation walks
	 * this list.
	 */
	public ArrayList<Clue> clues = new ArrayList<Clue>();
	
	private Clue acrossHeader = new Clue( "ACROSS", "", "Across", "");
	
	private Clue downHeader = new Clue( "Down", "", "Down", "");
	
	/**
	 * Shared by all instances; checkGrid adds one each time it finds every word correct.
	 */
	public static int solveCount;
	
	/**
	 * Every answer concatenated in stream order, across answers before down ones.
	 */
	public String allAnswers = "";
	
	// Puzzle states: 2 = unsolved, 3 = partly filled, 4 = solved.
	// Clue direction flags: 0 = across, 1 = down.
	
	public CrosswordPuzzle( Context ctx )
	{
		type = 0;

	}
	
	/**
	 * Creates the controller at most once, so repeated calls keep the same mode and position.
	 */
	public void ensureController()
	{
		if( controller == null ){
			this.controller = new GridController(CrosswordPuzzle.this);
		}
	}
	
	/**
	 * Reads width, height, the rot13-encoded solution, the clue count, a block count and then the
	 * clue records; the stream must follow this order exactly.
	 */
	public void load(DataInputStream from, boolean loading) throws IOException
	{
		StringBuilder headerBuilder = new StringBuilder();
		this.width = from.readInt();
		
		headerBuilder.append(width+"\n");
		
		this.height = from.readInt();
		// Every cell starts as '.', that is empty.
		playerGrid = new char [width][height];
		for (int y = 0;y<height;y++) {
			for (int x = 0;x<width;x++) {
				playerGrid[x][y] = '.';
			}
			
		}
		this.solution = rot13(from.readUTF());
		
		headerBuilder.append(solution);
		headerBuilder.append("\n");
		
		clueCount = from.readInt();
		blockCount = from.readInt();
        
        Vector aClues = new Vector();
        Vector dClues = new Vector();
        
        // Clues are across until a record number of -2 appears; from then on every clue is down,
        // and the real number follows the marker.
        boolean across = true;
        
        for (int clueIdx = 0;clueIdx < clueCount;clueIdx++) {
            String  num = "" + from.readInt();
            if (num.equals("-2")) {
                across = false;
                num = ""+from.readInt();
                headerBuilder.append('\n');
            }
            String  clue = rot13(from.readUTF());
            String  ans = rot13(from.readUTF());
            
            headerBuilder.append(num+"\n");
            headerBuilder.append(clue+"\n");
            headerBuilder.append(ans+"\n");
            if (across) {
                aClues.addElement(num);
                aClues.addElement(clue);
                aClues.addElement(ans);
            }
            else {
                dClues.addElement(num);
                dClues.addElement(clue);
                dClues.addElement(ans);
            }
            allAnswers += ans;
         }
        
       
        
        
        // The vectors hold flat triples, so elements 3x, 3x+1 and 3x+2 become row x; six elements
        // give two rows.
        this.acrossClues = new String[aClues.size() / 3][3];
        for (int x = 0;x<(aClues.size() / 3);x++) {
            acrossClues[x][0] = (String)aClues.elementAt(x * 3);
            acrossClues[x][1] = (String)aClues.elementAt((x * 3) + 1);
            acrossClues[x][2] = (String)aClues.elementAt((x * 3) + 2);
        }
        
        this.downClues = new String[dClues.size() / 3][3];
        for (int x = 0;x<(dClues.size() / 3);x++) {
            downClues[x][0] = (String)dClues.elementAt(x * 3);
            downClues[x][1] = (String)dClues.elementAt((x * 3) + 1);
            downClues[x][2] = (String)dClues.elementAt((x * 3) + 2);
        }
        
        
        acrossStartX = new int[acrossClues.length];
        acrossStartY = new int[acrossClues.length];
        
        downStartX = new int[downClues.length];
        downStartY = new int[downClues.length];
        
        // Every cell starts with no clue in either direction (-1) until numberCells fills the
        // indices; the outer loop runs over rows but the array is still indexed [x][y].
        cellClueIndices = new int[width][height][2];
        for (int x = 0;x<height;x++) {
            for (int y = 0;y<width;y++) {
                cellClueIndices[y][x][0] = -1;
                cellClueIndices[y][x][1] = -1;
            }
        }
        
        header = headerBuilder.toString();
        
        // A trailing boolean is read if present; a stream that ends here is still accepted because
        // the IOException is swallowed.
        try{
        	from.readBoolean();
        }catch(IOException e){}
        
     	
	}
	

	/**
	 * Runs once. numberCells must come before ensureController and buildClues, because they read the
	 * first clue and the word start positions that registerClue records.
	 */
	public void initialize(){
		if(!initialized){
	       numberCells();
	       ensureController();
	       buildClues();
	       initialized = true;
		}
	}
	
	/**
	 * Shifts each ASCII letter 13 places within its case and leaves every other character
	 * unchanged, so applying it twice restores the input; 'a' becomes 'n' and 'N' becomes 'A'.
	 */
	public String  rot13(String  in)
    {
        StringBuilder output = new StringBuilder();
        for (int x = 0;x<in.length();x++) {
            char    c = in.charAt(x);
            if ((c < 'a') ||
                (c > 'z')) {
                if ((c < 'A') ||
                    (c > 'Z')) {
                    /* nothing */
                }
                else {
                    char temp;
                    if (c > 'M') {
                        temp = (char)(c - 13);
                    }
                    else {
                        temp = (char)(c + 13);
                    }
                    c = temp;
                }
            }
            else {
                char temp;
                if (c > 'm') {
                    temp = (char)(c - 13);
                }
                else {
                    temp = (char)(c + 13);
                } 
                c = temp;
            }
            output.append(c);
        }
        return(output.toString());
    }
	
	/**
	 *   Records the start of the clues numbered num at x,y and marks
	 *   the cells they cover in cellClueIndices
	 */
	
	private void	registerClue(int x, int y, int num)
	{
		int i = 0;
		// An across word starts here when the left neighbour is a block or off the grid and the
		// right one is open; getCell returns '.' outside the grid, so edges behave like blocks.
		if ((getCell(x - 1, y) == '.') &&
				(getCell(x + 1, y) != '.')) {
			int ac = 0;
			// If several across clues carry this number, the last one wins.
			for (int b = 0;b<acrossClues.length;b++) {
				if (acrossClues[b][0].equals(""+num)) {
					ac = b;
					acrossStartX[b] = x;
					acrossStartY[b] = y;
				}
			}
			
			// Marks as many cells to the right as the answer has letters, so the answer length
			// must match the open run in the grid.
			for (i = 0;i<acrossClues[ac][2].length();i++) {
				cellClueIndices[x + i][y][0] = ac;
			}
		}
		
		if ((getCell(x, y-1) == '.') &&
				(getCell(x, y + 1) != '.')) {
			int dc = 0;
			for (int b = 0;b<downClues.length;b++) {
				if (downClues[b][0].equals(""+num)) {
					dc = b;
					downStartX[b] = x;
					downStartY[b] = y;
				}
			}
			
			for (i = 0;i<downClues[dc][2].length();i++) {
				cellClueIndices[x][y + i][1] = dc;
			}
		}
	}
	
	/**
	 *   Figures out which cells should have numbers and registers
	 *   the number into cellNumbers
	 */
	public void numberCells()
	{
		// Numbers are handed out in row-major scan order. A cell that starts both an across and a
		// down word gets one number, and registerClue records both words for it; the second branch
		// is reached only when the cell starts no across word.
		int								clueNum = 0;
		
		cellNumbers = new String[width][height]; 

		for (int y = 0;y<height;y++) {
			for (int x = 0;x<width;x++) {
				if (getCell(x, y) == '.') {
				}
				else if ((getCell(x-1, y) == '.') &&
						 (getCell(x + 1, y) != '.')) {
					clueNum++;
					cellNumbers[x][y] = ""+clueNum;
					registerClue(x, y, clueNum);
					
					if(clueNum == 1){
						firstClueX = x;
						firstClueY = y;
						firstIsAcross = true;
					}
						
				}
				else if ((getCell(x, y-1) == '.') &&
						 (getCell(x, y + 1) != '.')) {
					clueNum++;
					cellNumbers[x][y] = ""+clueNum;
					
					registerClue(x, y, clueNum);
					
					if(clueNum == 1){
						firstClueX = x;
						firstClueY = y;
						firstIsAcross = false;
					}
				}
			}
			
		}
	
	}
	
	/**
	 * Returns the clue number shown in the given cell
	 */
	public String	getCellNumber(int x, int y)
	{
		return((cellNumbers[x][y]));
	}
	
	
/**
 * Gets the cell value at the given grid
 * coords.
 */

	public char	getCell(int x, int y)
	{
		// Off-grid coordinates, including the -1 neighbours checked at the edges, read as a block.
		if ((x < 0) || (y < 0) || (x > width -1) || (y > height -1)) {
			return('.');
		}
		return(solution.charAt(x+(y*width)));
	}
	
	public int			getAcrossStartX(int clueIdx) {
		return (acrossStartX[clueIdx]);
	}
	
	public int			getAcrossStartY(int clueIdx) {
		return (acrossStartY[clueIdx]);
	}
	
	public int			getDownStartX(int clueIdx) {
		return (downStartX[clueIdx]);
	}
	
	public int			getDownStartY(int clueIdx) {
		return (downStartY[clueIdx]);
	}
	
	/**
	 * An empty string means a fresh puzzle. Block cells are skipped and ' ' entries are not
	 * stored. A cell is incorrect when its entry differs from the solution or it is left empty or
	 * cleared to ' '. Any entry gives state 3, and no incorrect cell then overrides that with 4.
	 * With no entries and some incorrect cells, state is left as it was.
	 */
	public void restoreGrid(String playerAnswers) {
		if (playerAnswers.equals("")) {
			//if no player answer grid, consider this puzzle fresh
			playState = 2;
		} else {
			boolean hasEntries = false;
			boolean hasIncorrect = false;
	        for (int y = 0;y<height;y++) {
	            for (int x = 0;x<width;x++) {
	                // playerAnswers is read row-major like solution and needs at least
	                // width*height characters, as serializeGrid produces.
	                char    a = playerAnswers.charAt((y*width)+x);
	                char    b = solution.charAt((y*width)+x);
	                if (b !='.') {
	                	if(a != '.'){
	                		if(a == ' '){
	                			hasIncorrect = true;
	                			continue;
	                		}
		                    playerGrid[x][y] = a;
		                    hasEntries = true;
		                    if (a != b) {
		                    	hasIncorrect = true;
		                    }
	                	}
	                	else{
	                		if (a != b) {
	                    		hasIncorrect = true;
	                		}
	                	}
	                	
	                }   
	            }
	        }
	        
	        // One correct letter among '.' cells sets both flags and gives state 3; a full,
	        // correct grid gives 4.
	        if(hasEntries){
	        	playState = 3;
	        }
	        
	        if(!hasIncorrect){
	        	playState = 4;
	        }
		}
	}
	
	/**
	 * Writes playerGrid row-major, one character per cell with '.' and ' ' kept as they are, which
	 * is the form restoreGrid reads back.
	 */
	public String serializeGrid(){
		StringBuilder sb = new StringBuilder();
        for (int y = 0;y<height;y++) {
            for (int x = 0;x<width;x++) {
                char    a = playerGrid[x][y];
                if(a != '.')
                	sb.append(a);
                else
                	sb.append('.');
            }
        }
        return sb.toString();
	}

	/**
	 * The letter is taken from the answer by offset from the word start: a cell at x=7 in an
	 * across word starting at x=4 gets answer character 3. The cell must have a word in the chosen
	 * direction.
	 */
	public void revealLetter(boolean across, int x, int y) {
		char correctLetter;
		if(isCellUnclued(x,y))return;
		if (across) {
			int clueIndex = cellClueIndices[x][y][0];
			int acrossStartX = getAcrossStartX(clueIndex);
			correctLetter = acrossClues[clueIndex][2].charAt(x-acrossStartX);
			
		} else {
			int clueIndex = cellClueIndices[x][y][1];
			int downStartY = getDownStartY(clueIndex);
			correctLetter = downClues[clueIndex][2].charAt(y-downStartY);
 		}
		
		// setCell takes the y coordinate as row and x as col, unlike cursorRow, which holds x.
		setCell(correctLetter, y, x);
		
		// State is forced to 3, then isSolved raises it to 4 if this letter completes the grid.
		playState = 3;
		
		isSolved();
		
	}
	
	public void revealWord(boolean across, int x, int y) {
		if(isCellUnclued(x,y))return;
		if (across) {
			int clueIndex = cellClueIndices[x][y][0];
			int acrossStartX = getAcrossStartX(clueIndex);
			String correctWord = acrossClues[clueIndex][2];
			
			for (int i=0;i<correctWord.length();i++) {
				// The start coordinate advances after each letter, so the whole answer is written
				// from the word start whichever cell of the word was selected.
				setCell(correctWord.charAt(i), y, acrossStartX++);
			}
			
		} else {
			int clueIndex = cellClueIndices[x][y][1];
			int downStartY = getDownStartY(clueIndex);
			String correctWord = downClues[clueIndex][2];
			
			for (int i=0;i<correctWord.length();i++) {
				setCell(correctWord.charAt(i), downStartY++, x);
			}
			
 		}
		
		playState = 3;
		
		isSolved();
		
	}

	public void revealAll() {
		// Writes answers straight into playerGrid without setCell, so no per-cell state logic
		// runs; the state is set to 4 at the end.
		for (int i = 0; i < acrossClues.length ;i++) {
			int acrossStartX = getAcrossStartX(i);
			int acrossStartY = getAcrossStartY(i);
			String correctWord = acrossClues[i][2];
			for (int x=0;x<correctWord.length();x++) {
				playerGrid[acrossStartX+x][acrossStartY] = correctWord.charAt(x);
			}
		}
		
		for (int i = 0; i < downClues.length ;i++) {
			int downStartX = getDownStartX(i);
			int downStartY = getDownStartY(i);
			String correctWord = downClues[i][2];
			for (int y=0;y<correctWord.length();y++) {
				playerGrid[downStartX][downStartY+y] = correctWord.charAt(y);
			}
		}
		
		playState = 4;
	}
	
	/**
	 *  Empty all grid cells  
	 */
	public void clearGrid() {

		// playerGrid.length is the width, so r is x and c is y.
		for (int r=0;r<playerGrid.length;r++) {
			for (int c=0;c<playerGrid[r].length;c++) {
				playerGrid[r][c] = '.';
			}
		}
		
		playState = 2;
		
	}

	
	/**
	 *  Set the given cell to the given letter  
	 */
	public void setCell(char letter, int row, int col) {
		
		// Ignores cells that belong to no word, blocks included, and coordinates outside the grid,
		// which isCellUnclued reports as unclued.
		if(isCellUnclued(col,row))return;
			
		playerGrid[col][row] = letter;
		
		// Any real letter makes the state 3, even over 4; revealLetter and revealWord run isSolved
		// afterwards to restore 4.
		if (letter != ' ' && letter != '.') {
			playState = 3;
		} else {
			if (((letter == ' '|| letter == '.') && (playState == 4))) {
				playState = 3;
			} else if ((letter == ' ' || letter == '.') && playState == 3) {
                // Blanking a cell in state 3 returns the puzzle to 2 only if no open cell holds a
                // letter any more.
                boolean allClear = true;
                for (int y = 0;y<height;y++) {
                    for (int x = 0;x<width;x++) {
                        char    a = playerGrid[x][y];
                        char    b = solution.charAt((y*width)+x);
                        if (a =='.' || a == ' ') {
                        } else {
                        	if(b != '.')allClear = false;                            
                        }
                    }
                }
                if (allClear==true) {
                    playState = 2;
                }
			}
		}
	}
	
		
	/**
	 *   Figures out whether the puzzle is solved
	 *
	 */
	public boolean isSolved()   {

        // Fails fast on any open cell still '.'; a ' ' passes here but fails the word comparison
        // below.
        for (int y = 0;y<height;y++) {
            for (int x = 0;x<width;x++) {
    			char					a = playerGrid[x][y];
    			char					b = solution.charAt((y*width)+x);
    			
                if (a == '.' && b != '.') {
                    return(false);
                }
            }
        }
        // Each word is rebuilt from playerGrid at its recorded start and compared with its answer,
        // across words first.
        for (int x = 0;x<acrossClues.length;x++) {
 			String					ans = acrossClues[x][2];
 			int						startX = getAcrossStartX(x);
			int						startY = getAcrossStartY(x);
            StringBuilder test = new StringBuilder();
            
            
            
            for (int c = 0;c<ans.length();c++) {
            	test.append(playerGrid[startX + c][startY]);
            }
            if (!test.toString().equals(ans)) {
                return(false);
            }
        }
        
        for (int x = 0;x<downClues.length;x++) {
            
            
 			String					ans = downClues[x][2];
 			int						startX = getDownStartX(x);
			int						startY = getDownStartY(x);
			StringBuilder test = new StringBuilder();
            
            
            for (int c = 0;c<ans.length();c++) {
            	test.append(playerGrid[startX][startY + c]);
            }
            if (!test.toString().equals(ans)) {
                return(false);
            }
        }

        // Only a full match sets state 4; a false result leaves the state unchanged.
        playState = 4;
        
        
        return(true);
	}

	/**
	 * successMsg is a string resource id returned when every word is correct; otherwise
	 * buildProgressMessage gets the total, fully correct and wrong word counts.
	 */
	public String checkGrid(Context ctx, int successMsg) {
		int wrongClues = 0;
		int answeredClues = 0;
		int totalClues = acrossClues.length + downClues.length;
		for (int x = 0;x<acrossClues.length;x++) {
			String					ans = acrossClues[x][2];
			int						startX = getAcrossStartX(x);
			int						startY = getAcrossStartY(x);
			StringBuilder test = new StringBuilder();

			for (int c = 0;c<ans.length();c++) {

				test.append(playerGrid[startX + c][startY]);

				char a = playerGrid[startX + c][startY]; 
				// Blank cells are not counted as wrong; the first wrong letter marks the word
				// wrong once and stops its scan.
				if (a != '.') {
					if (a != ' ') {
						if(a != ans.charAt(c)) {
							wrongClues++;
							break;
						}

					}
				}
			}
			// Only an exact match counts as answered, so a partly filled word with no wrong letter
			// counts in neither tally.
			if (test.toString().equals(ans)) {
				answeredClues++;
			}
		}

		for (int x = 0;x<downClues.length;x++) {
			String					ans = downClues[x][2];
			int						startX = getDownStartX(x);
			int						startY = getDownStartY(x);

			StringBuilder test = new StringBuilder();


			for (int c = 0;c<ans.length();c++) {
				test.append(playerGrid[startX][startY + c]);
				char a = playerGrid[startX][startY + c]; 
				if (a != '.') {
					if (a != ' ') {
						if(a != ans.charAt(c)) {
							wrongClues++;
							break;
						}

					}
				}

			}
			if (test.toString().equals(ans)) {
				answeredClues++;
			}

		}
		if (answeredClues == totalClues ) {
			//all correct
			playState = 4;
			solveCount++;
			return ctx.getString(successMsg);

		}
		// Ten words with seven exact, two holding a wrong letter and one partly filled give counts
		// of 10, 7 and 2.
		return buildProgressMessage(ctx, totalClues, answeredClues, wrongClues);



	}

	public float getAccuracy() {

		// Percentage of open cells whose letter matches the solution, with empty cells counting as
		// wrong; 225 cells with 40 blocks give a total of 185, and 37 wrong cells give 100/185*148
		// = 80.0.
		float total = height * width;
		int wrong = 0;
		for (int y = 0;y<height;y++) {
			for (int x = 0;x<width;x++) {
				char					a = playerGrid[x][y];
				char					b = solution.charAt((y*width)+x);
				if(b == '.'){
					total -= 1;
				}
				else if (a != b) {
					wrong++;
				}

			}
		}

		// Float division: a grid with no open cells gives Infinity times 0, which is NaN rather
		// than an exception.
		return 100/total*(total-wrong);
	}
	
	/**
	 * Returns the clue row for the cell in the given direction, or -1 when no word runs that way
	 * through it.
	 */
	public int getClueIndex(boolean across, int cursorX, int cursorY){
		if (across) {
    		return cellClueIndices[cursorX][cursorY][0];
		} else {
    		return cellClueIndices[cursorX][cursorY][1];
		}		
	}
	
	private void buildClues(){
		 
		 clues.clear();
		 
		 clues.add(acrossHeader);
		 
		 acrossHeaderIndex = clues.indexOf(acrossHeader);
		 
		 for(int i=0;i<acrossClues.length;++i){
				Clue c = new Clue( "ACROSS", acrossClues[i][0], acrossClues[i][1], acrossClues[i][2]);
				c.index = i;
				clueIndexByKey.put(c.index+c.direction, i);
				// row holds the start x and column the start y, matching how cursorRow and
				// cursorCol are used.
				c.row = getAcrossStartX(i);
				c.column = getAcrossStartY(i);
				c.index = i;
				clues.add(c);
		 }
		 
		 clues.add(downHeader);
		 downHeaderIndex = clues.indexOf(downHeader);
				 
		for(int i=0;i<downClues.length;++i){
				Clue c = new Clue( "DOWN", downClues[i][0], downClues[i][1], downClues[i][2]);
				c.index = i;
				// With 3 across clues, down clue 0 maps to 4.
				clueIndexByKey.put(c.index+c.direction, acrossClues.length + 1 + i);
				c.row = getDownStartX(i);
				c.column = getDownStartY(i);
				c.index = i;
				clues.add(c);
		}
		 
	}
	
	
	/**
	 * Walks left while cells carry the same across index and returns the first cell of the run:
	 * for a word covering x=4..8, starting at x=6 it checks 6, 5 and 4, stops at 3 and returns 4;
	 * a word at the left edge stops at -1 and returns 0.
	 */
	public int findAcrossStart(int x, int y, int clueIndex){
		while(x >= 0 && cellClueIndices[x][y][0] == clueIndex){
			x--;
		}
		x++;
		return x;
	}
	
	/**
	 * Same walk upward, for down words.
	 */
	public int findDownStart(int x, int y, int clueIndex){
		while(y >= 0 && cellClueIndices[x][y][1] == clueIndex){
			y--;
		}
		y++;
		return y;
	}
	
	/**
	 * At a cell with only one word the controller switches to that word's direction; at a crossing
	 * or a cell with no word the current mode is kept.
	 */
	public boolean updateDirection(){
		boolean an = cellClueIndices[anchorX][anchorY][0] != -1;
		boolean dn = cellClueIndices[anchorX][anchorY][1] != -1;
		if(an && !dn)controller.acrossMode = true;
		else if(!an && dn)controller.acrossMode = false;
		return controller.acrossMode;
	}


	

	/**
	 * Uses the inherited cursor, with cursorRow as x and cursorCol as y.
	 */
	public boolean isCrossing() {
		boolean an = cellClueIndices[cursorRow][cursorCol][0] != -1;
		boolean dn = cellClueIndices[cursorRow][cursorCol][1] != -1;
		return (an && dn);
	}


	/**
	 * True only when every cell of the cursor's word in the given direction holds a letter; a cell
	 * with no word in that direction gives false.
	 */
	public boolean isWordFilled(boolean across) {
		
		if (across) {
			int idx = cellClueIndices[cursorRow][cursorCol][0];
			if (idx ==-1  )
				return false;
			
			int startX = getAcrossStartX(idx);
			String ans = acrossClues[idx][2];
			for (int i = 0;i<ans.length();i++) {
				char playerAns = playerGrid[startX + i][cursorCol];
				if (playerAns == ' ' || playerAns == '.') {
					return false;
				}
			}
		}
		else {
			int idx = cellClueIndices[cursorRow][cursorCol][1];
			if (idx ==-1  )
				return false;
			
			int startY = getDownStartY(idx);
			String ans = downClues[idx][2];

			for (int i = 0;i<ans.length();i++) {
				char playerAns = playerGrid[cursorRow][startY+i];
				if (playerAns == ' ' || playerAns == '.') {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Without jumpFilledCells this moves one clue back. With it, filled words are skipped and
	 * the cursor lands on the first empty cell of the nearest unfilled word.
	 */
	public void selectPreviousClue(){
		
		// anchor is the clue the search started from; the loop stops if it comes back round to it.
		Clue anchor = getCurrentClue();
		Clue current = getPreviousClue();
		
		if(!LearnCrosswordActivity.jumpFilledCells){
			
			applyClue(current);
			selectClue(current);

		}else{
			
			while(current != anchor){
				// applyClue moves the cursor onto each candidate so the next getPreviousClue steps
				// back from there.
				applyClue(current);
				if(isWordFilled(current.getDirectionFlag() == 0)){
					current = getPreviousClue();					
				}else{
					applyClue(current);
					// The cursor sits at the word start, so the scan covers the whole word, and an
					// unfilled word always has a blank cell to find.
					int sq = findNextEmptyCell();
					
					// Only the coordinate along the word changes: x for across words, y for down
					// words.
					if(current.getDirectionFlag() == 0){
						cursorRow = sq;
						anchorX = cursorRow;
					}else{
						cursorCol = sq;
						anchorY = cursorCol;
					}
					controller.setPosition(cursorRow, cursorCol);
					
					return;
				}
			}
			
			// Every other word is filled, so the clue before the starting one is selected.
			applyClue(current);
			Clue previous = getPreviousClue();
			applyClue(previous);
			selectClue(previous);
			
		}
		
	}
	
	public void selectNextClue(){
		
		Clue anchor = getCurrentClue();
		Clue current = getNextClue();			
		
		if(!LearnCrosswordActivity.jumpFilledCells){
			
			applyClue(current);
			selectClue(current);

		}else{
			
			// Mirrors selectPreviousClue stepping forward; when every other word is filled it ends
			// on the clue after the starting one.
			while(current != anchor){
				applyClue(current);
				if(isWordFilled(current.getDirectionFlag() == 0)){
					current = getNextClue();					
				}else{
					applyClue(current);
					int sq = findNextEmptyCell();
					
					if(current.getDirectionFlag() == 0){
						cursorRow = sq;
						anchorX = cursorRow;
					}else{
						cursorCol = sq;
						anchorY = cursorCol;
					}
					controller.setPosition(cursorRow, cursorCol);
					
					return;
				}
			}
			
			applyClue(current);
			Clue next = getNextClue();
			applyClue(next);
			selectClue(next);
				
		}
		
		
	}
	
	/**
	 * Get the clue previous to the selected clue
	 * @return Clue Previous clue
	 */
	
	public Clue getPreviousClue(){
		
		Clue current = getCurrentClue();
		int idx = clues.indexOf(current)-1;
		Clue previous;
		// Wrap around the list, skipping the headers
		if(idx == acrossHeaderIndex){
			previous = clues.get(clues.size() - 1);
		}else if(idx == downHeaderIndex){
			previous = clues.get(downHeaderIndex - 1);
		}else{
			previous = clues.get(idx);
		}
		return previous;
	}
	
	/**
	 * Get the next clue in the list
	 * @return Clue The next clue in the list
	 */
	
	public Clue getNextClue(){
		Clue current = getCurrentClue();
		int idx = clues.indexOf(current);
		Clue next;
		// Wrap around the end of the list
		if(idx == clues.size() - 1){
			next = clues.get(acrossHeaderIndex + 1);		
		}else if(++idx == downHeaderIndex){
			next = clues.get(downHeaderIndex + 1);
		}else{
			next = clues.get(idx);
		}
		
		return next;
	}
	
	/**
	 * Move cursor and anchor to the start of the given clue and take
	 * over its direction
	 * @param clue Clue the clue to apply
	 */

	
	private void applyClue(final Clue clue){
		
		int x = clue.row;
		int y = clue.column;
		cursorRow = x;
		cursorCol = y;
		anchorX = x;
		anchorY = y;
		// Does not call controller.setPosition, so the navigation loops can try clues; selectClue
		// or the loops set the position once a clue is chosen.
		controller.acrossMode = clue.getDirectionFlag() == 0;
		
	}
	
	/**
	 * Get the current clue that puzzle is set for
	 * @return Clue the currently selected clue
	 */
	
	public Clue getCurrentClue(){
		Clue selected = null;
		// A cursor on a cell with no word, or off the grid, is reset to cell number 1 and its
		// direction.
		if(isCellUnclued(cursorRow, cursorCol)){
			cursorRow = firstClueX;
			cursorCol = firstClueY;
			controller.acrossMode = firstIsAcross;
		}
		
		if(controller.acrossMode){
			int index = cellClueIndices[cursorRow][cursorCol][0];
			// The clue is found by the number shown at the word's start cell together with the
			// direction flag; null is returned if nothing matches.
			int clueStartX = findAcrossStart(cursorRow, cursorCol, index);
			String clueNumber = getCellNumber(clueStartX,cursorCol);
			for(Clue c : clues){
				if(c.getDirectionFlag() == 0){
					if(c.number.equals(clueNumber)){
						selected = c;
						break;
					}
				}
			}
		}else{
			int index = cellClueIndices[cursorRow][cursorCol][1];
			int clueStartY = findDownStart(cursorRow, cursorCol, index);
			String clueNumber = getCellNumber(cursorRow,clueStartY);
			for(Clue c : clues){
				if(c.getDirectionFlag() == 1){
					if(c.number.equals(clueNumber)){
						selected = c;
						break;
					}
				}
			}
			
		}
		
		return selected;
	}
	
	public boolean isCellUnclued(int x, int y){
		// Out-of-range coordinates throw on the array access and are reported as unclued, so this
		// also serves as a bounds check.
		try{
			if(cellClueIndices[x][y][0] != -1)return false;
			if(cellClueIndices[x][y][1] != -1)return false;		
		}catch(ArrayIndexOutOfBoundsException aio){
			return true;
		}
		return true;
	}
	
	public String getCellText(int x, int y){
		
		// Empty cells display as a single space.
		if(playerGrid[x][y] == '.'){
			return " ";
		}else{
			return ""+playerGrid[x][y];
		}
	}
	
	public boolean isCellFilled(int x, int y){
		// '.', ' ' and coordinates outside the grid all count as not filled.
		try{
			if(playerGrid[x][y] == '.')return false;
			if(playerGrid[x][y] == ' ')return false;		
		}catch(ArrayIndexOutOfBoundsException aio){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the first empty cell after the cursor in the current word,
	 * or the word's last cell if there is none
	 */
	public int getCursorEnd(){
		int start = 0;
		try{
			// Returns an x coordinate in across mode and a y coordinate in down mode.
			if(controller.acrossMode){			
				int x = cursorRow;
				int y = cursorCol;
				int index = cellClueIndices[x][y][0];
				start = findAcrossStart(cursorRow, cursorCol, index);
				int clueLength = acrossClues[index][2].length();
				try{
					// Pre-increment skips the cursor cell itself: for a word at x=2..6 with the
					// cursor at 3, cell 4 filled and cell 5 blank, it returns 5; with no blank
					// after the cursor it returns 6.
					while(++x-start < clueLength){
						if(playerGrid[x][y] == '.' || playerGrid[x][y] == ' '){
							return x;
						}
					}
				}catch(ArrayIndexOutOfBoundsException aio){
					// outside the grid: fall back to the word's last cell
				}
				return start+(clueLength - 1);
			}else{							
				int x = cursorRow;
				int y = cursorCol;
				int index = cellClueIndices[x][y][1];
				start = findDownStart(cursorRow, cursorCol, index);
				int clueLength = downClues[index][2].length();
				try{
					while(++y-start < clueLength){
						if(playerGrid[x][y] == '.' || playerGrid[x][y] == ' '){
							return y;
						}
					}
				}catch(ArrayIndexOutOfBoundsException aio){
					// outside the grid: fall back to the word's last cell
				}
				return start+(clueLength - 1);
			}
		}catch(ArrayIndexOutOfBoundsException aio){
			// If the cursor cell has no word in the current direction, the clue lookup with index
			// -1 throws and start - 1 is returned.
			return start - 1;
		}
	}
	
	
	/**
	 * Scans from the cursor cell itself to the word's end and returns the coordinate of the first
	 * '.' or ' ' (x across, y down), or -1 when the rest of the word is filled or a lookup goes
	 * out of range.
	 */
	public int findNextEmptyCell(){
		try{
			if(controller.acrossMode){
						
				int x = cursorRow;
				int y = cursorCol;
				int index = cellClueIndices[x][y][0];
				// The start is recomputed from the unchanged cursor on each pass, so the bound
				// stays at the word's last cell.
				while(x-findAcrossStart(cursorRow, cursorCol, index) < acrossClues[index][2].length()){
					if(playerGrid[x][y] == '.'){
						return x;
					}else if(playerGrid[x][y] == ' '){
						return x;
					}
					x++;
				}
				return -1;
			}else{							
				int x = cursorRow;
				int y = cursorCol;
				int index = cellClueIndices[x][y][1];
				while(y-findDownStart(cursorRow, cursorCol, index) < downClues[index][2].length()){
					if(playerGrid[x][y] == '.'){
						return y;
					}else if(playerGrid[x][y] == ' '){
						return y;
					}
					y++;
				}
				return -1;
			}
		}catch(ArrayIndexOutOfBoundsException aio){
			return -1;
		}
	}
	
	/**
	 * The controller's cursor becomes both cursor and anchor.
	 */
	public void restoreCursor(){
		anchorX = controller.getRow();
		anchorY = controller.getCol();
		cursorRow = controller.getRow();
		cursorCol = controller.getCol();
	}
	
	/**
	 * Set the cursor
	 * @param clue Clue A clue object
	 */
	
	public void selectClue(final Clue clue){
		// Leaves the controller's across mode as it is; the navigation methods set the direction
		// with applyClue first.
		cursorRow = clue.row;
		cursorCol = clue.column;
		anchorX = clue.row;
		anchorY = clue.column;
		controller.setPosition(cursorRow, cursorCol);
	}
	
	public String getExplanation(boolean across, int cursorX, int cursorY) {
		if(isCellUnclued(cursorX,cursorY))return "";
		
		try{
			
			String key = "";
			
			// The key is the clue number plus 'a' or 'd', for example "12d" for down clue 12.
			if (across) {
	    		int index = cellClueIndices[cursorX][cursorY][0];
	    		key = acrossClues[index][0] + "a";
			} else {
	    		int index = cellClueIndices[cursorX][cursorY][1];
	    		key = downClues[index][0] + "d";
			}

			// Files are numbered from 1, so puzzleIndex 0 reads puzzleExplanations-puz1.json.
			String datafile = "puzzleExplanations" + "-puz" + (puzzleIndex + 1) + ".json";
			
			return LearnCrosswordActivity.puzzleClueExplanations.get(datafile).get(key).explanationHtml;
		}catch(NullPointerException npe){
			com.crashlytics.android.Crashlytics.log( "getExplanation - "+across+ " "+cursorX +"/"+cursorY+ " "+"puzzleExplanations" + "-puz" + (puzzleIndex + 1) + ".json");
			com.crashlytics.android.Crashlytics.logException(npe);
			return "";
		}
		
	}
}
