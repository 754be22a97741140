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
		char [] letters = null;
		
		if (down) {
			letters = new char[CrosswordActivity.puzzle.downClues[index][2].length()];
			for (int i=0; i < letters.length; i++) {
				// Get the letter the player entered
				letters[i] = CrosswordActivity.puzzle.playerGrid[row][column+i];
			}
		} else {
			letters = new char[CrosswordActivity.puzzle.acrossClues[index][2].length()];
			for (int i=0; i < letters.length; i++) {
				// Get the letter the player entered
				letters[i] = CrosswordActivity.puzzle.playerGrid[row+i][column];
			}
		}
		return letters;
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
	 * Get if the player has filled in every cell of this clue's word
	 * @return Boolean flag on if the player's letters hold no empty cell
	 */
	
	public boolean isFilled() {
		String letters = new String(this.getLetters());

		// An empty cell reads as '.' and a cleared one as ' ', so any of them gives false.
		if (letters.indexOf('.') == -1 && letters.indexOf(' ') == -1) {
			return true;
		} 
		return false;
	}
	

}
