package com.fenvidex.learn.cryptic.crosswords.puzzle;

/**
 * Simple class to encapsulate the meaning of a clue
 * Direction - either ACROSS or DOWN
 * Number - number of the clue
 * Text - text of clue
 * Answer - letters in answer e.g. 4/3/3/3/3 
 */
public class Clue
{
	public String direction;
	public int index; // across/down index into the clue tables
	public int row, column;

	public String number;
	public String text;
	public String answer;
	public boolean solved = false;
	private int directionFlag;

	public Clue(String direction, String number, String text, String answer)
	{
		this.direction = direction;
		// Only the exact, case-sensitive string "DOWN" gives flag 1; any other direction gives 0,
		// and a null direction throws.
		if (direction.equals("DOWN"))
			directionFlag = 1;
		else
			directionFlag = 0;
		this.number = number;
		this.text = text;
		this.answer = answer;
	}
	
	/**
	 * Needs index, row and column set and CrosswordActivity.puzzle loaded; the length comes from
	 * the third field of the clue table entry.
	 */
	public char[] getLetters() {
		boolean down = this.direction.equals("DOWN");
		char [] l = null;
		
		if (down) {
			l = new char[CrosswordActivity.puzzle.downClues[index][2].length()];
			for (int i=0; i < l.length; i++) {
				// Get the letter the player entered
				l[i] = CrosswordActivity.puzzle.playerGrid[row][column+i];
			}
		} else {
			l = new char[CrosswordActivity.puzzle.acrossClues[index][2].length()];
			for (int i=0; i < l.length; i++) {
				// Get the letter the player entered
				l[i] = CrosswordActivity.puzzle.playerGrid[row+i][column];
			}
		}
		return l;
	}

	public int getDirectionFlag()
	{
		return directionFlag;
	}

	@Override
	public String toString()
	{
		return (number + ": " + text);
	}

	/**
	 * Get if this is a multiword clue or not (e.g. if it is a hyphenated word or 2 words, then don't want to hit them together
	 * @return Boolean flag on if this is a continuous string of letters
	 */
	
	public boolean isWholeWord() {
		String a = new String(this.getLetters());

		// Any dot or space in the grid letters means several words, so "ICE CREAM" returns false.
		if (a.indexOf('.') == -1 && a.indexOf(' ') == -1) {
			return true;
		} 
		return false;
	}
	

}
