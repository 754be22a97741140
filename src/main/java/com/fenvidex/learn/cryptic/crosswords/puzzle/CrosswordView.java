/*
 * Custom Android view that draws the crossword grid held in CrosswordActivity.puzzle and turns
 * touches, pinches, zoom buttons and key presses into cursor moves, letter entry, panning and
 * zooming. onDraw reads the pan offsets, cellSize and font sizes that the touch, zoom and size
 * handlers write, so those handlers only change this state and then request a redraw with
 * postInvalidate. Cursor movement and word direction are delegated to the puzzle and its
 * GridController. After a move, the view copies the cursor into the anchor, updates the clue text
 * through CrosswordActivity and pans to keep the anchor cell on screen. setPuzzleId must run
 * before the first draw or touch, because puzzle is only assigned in setup.
 */
package com.fenvidex.learn.cryptic.crosswords.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ZoomButtonsController;

import com.fenvidex.learn.cryptic.crosswords.LearnApplication;
import com.fenvidex.learn.cryptic.crosswords.LearnCrosswordActivity;
import com.plattysoft.leonids.ParticleSystem;

public class CrosswordView extends View implements View.OnClickListener,
		View.OnLongClickListener, ZoomButtonsController.OnZoomListener, KeyHandler {

	/**
	 * When set, the next onDraw clears it and reselects the clue under the cursor, so other code
	 * can force a clue refresh by setting it and invalidating the view; being static, it is shared
	 * by every instance.
	 */
	public static boolean needsRefresh = true;
	public static boolean isDebug = false;

	/**
	 * Rectangle covering the whole view, rebuilt on every size change; static, so the last resized
	 * instance wins.
	 */
	static Rect viewBounds;
	/**
	 * Resources of the most recently constructed view, used by all drawing code to look up
	 * colours.
	 */
	public static Resources resources;

	private static final String TAG = "CrosswordView";

	/**
	 * Zoom buttons are created only on devices without multitouch, where pinch zoom is
	 * unavailable; otherwise zoomControls stays null and ACTION_UP skips showing them.
	 */
	public CrosswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);

		resources = getResources();
		buttonDrawable = resources
				.getDrawable(com.fenvidex.learn.cryptic.crosswords.R.drawable.button);

		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
			zoomControls = new ZoomButtonsController(this);
			zoomControls.setOnZoomListener(this);
		}
	}

	public void setPuzzleId(int puzzleId) {
		// setup reads the puzzle already held in CrosswordActivity.puzzle.
		setup(getContext());
	}

	/**
	 * Builds the puzzle and presets the Clues
	 */
	private void setup(Context context) {
		// The puzzle object is shared with CrosswordActivity, so cursor, anchor and player grid
		// changes made here are seen there too.
		puzzle = CrosswordActivity.puzzle;

		buildClues();
		puzzle.initialize();

		setLongClickable(true);
		setOnLongClickListener(this);

		// A cursor of -1 on either axis is treated as unset, and the cursor starts on the first
		// clue's cell before that clue is selected.
		if (puzzle.cursorRow == -1 || puzzle.cursorCol == -1) {
			puzzle.cursorRow = puzzle.firstClueX;
			puzzle.cursorCol = puzzle.firstClueY;
		}

		selectCurrentClue();
	}

	//
	// Measurement
	//

	/**
	 * Builds local versions of the puzzles clues
	 */
	public void buildClues() {
		// Creates one Clue per row of the puzzle's clue tables from elements 0 and 1 of each row;
		// the arrays are rebuilt on every call, so their lengths always match the puzzle.
		acrossClues = new Clue[puzzle.acrossClues.length];
		downClues = new Clue[puzzle.downClues.length];

		for (int e = 0; e < puzzle.acrossClues.length; e++) {
			Clue clue = new Clue("ACROSS", puzzle.acrossClues[e][0],
					puzzle.acrossClues[e][1], "");
			acrossClues[e] = clue;
		}

		for (int e = 0; e < puzzle.downClues.length; e++) {
			Clue clue = new Clue("DOWN", puzzle.downClues[e][0],
					puzzle.downClues[e][1], "");
			downClues[e] = clue;
		}
	}

	/**
	 * Compute the size of a cell on the screen so that the whole grid will fit.
	 * 
	 * @return The width of a cell on the screen (in pixels).
	 */
	protected int computeCellSize() {
		// Example: a 1080 x 1500 view with a 15 x 15 grid allows 72 px by width and 100 px by
		// height; the smaller value, 72, is used so the whole grid fits, and it is then multiplied
		// by touch.scale (144 at scale 2).
		float largestCellSizeByWidth = (viewWidth) / puzzle.width;
		float largestCellSizeByHeight = (viewHeight) / puzzle.height;

		if (largestCellSizeByWidth < largestCellSizeByHeight) {
			return (int) (largestCellSizeByWidth * touch.scale);
		} else {
			return (int) (largestCellSizeByHeight * touch.scale);
		}
	}

	protected void setFontSizes(int cellSize) {
		// Clue numbers take 30% of the cell and entered letters 80%; a 72 px cell gives 21.6 and
		// 57.6.
		clueTextSize = cellSize * 0.3f;
		inputTextSize = cellSize * 0.8f;
	}

	//
	// Drawing
	//

	@Override
	protected void onDraw(Canvas canvas) {

		if (needsRefresh) {
			needsRefresh = false;

			selectCurrentClue();
		}

		gridPixels = puzzle.width * cellSize;

		// At minimum zoom in portrait the grid is centred in the view, for example (1080 - 1050) /
		// 2 = 15 px of left margin; when zoomed or in landscape it sits at the origin and
		// panX/panY do all the positioning. Orientation is read from the system Resources.
		if ((touch.scale == minScale)
				&& (Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
			gridLeft = ((viewWidth - gridPixels) / 2);
			gridTop = ((viewHeight - puzzle.height * cellSize) / 2);
		} else {
			gridLeft = 0;
			gridTop = 0;
		}

		//
		// Highlight the word and cell
		//

		Paint textPaint = new Paint();
		// One Paint is reused for every layer and is also passed to drawClueBubble, so each
		// section sets its own colour, size and style before drawing.
		textPaint.setAntiAlias(false);

		textPaint.setColor(resources
				.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.gridBg));
		canvas.drawRect(gridLeft, gridTop, gridLeft + gridPixels, gridTop
				+ puzzle.height * cellSize, textPaint);

		// The word and cell highlights are drawn first so the unused cells, numbers and letters
		// paint over them; both are skipped while the cursor is on an unclued cell.
		if (!puzzle.isCellUnclued(puzzle.cursorRow, puzzle.cursorCol)) {
			highlightWord(canvas, textPaint);
			highlightCell(canvas, textPaint);
		}

		//
		// Draw the unused cells
		//

		textPaint.setColor(resources
				.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.gridUnusedCells));
		for (int x = 0; x < puzzle.width; x++) {
			for (int y = 0; y < puzzle.height; y++) {
				// Cells are read row by row using puzzle.width as the row length; for a 15 x 15
				// grid, cell (3, 2) is index 33.
				char s = puzzle.solution.charAt((y * puzzle.width)
						+ x);
				int cellLeft = gridLeft + panX + (cellSize * x);
				int cellTop = gridTop + panY + (cellSize * y);
				int cellRight = cellLeft + cellSize;
				int cellBottom = cellTop + cellSize;
				// A '.' in the solution marks a cell that belongs to no word; it is filled with
				// the unused-cell colour.
				if (s == '.') {
					canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom,
							textPaint);
				}
			}
		}

		//
		// Draw the clue numbers
		//

		textPaint.setAntiAlias(true);
		textPaint.setColor(resources
				.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.clueNumbers));

		textPaint.setTextSize(clueTextSize);

		// The sum of the font's top metric (negative) and bottom metric gives a vertical offset
		// that keeps the number's baseline inside the top of the cell.
		int xHeightClue = (int) (textPaint.getFontMetrics().top + textPaint
				.getFontMetrics().bottom);
		for (int y = 0; y < puzzle.height; y++) {
			for (int x = 0; x < puzzle.width; x++) {
				char s = puzzle.solution.charAt((y * puzzle.width)
						+ x);
				char playerSolution = puzzle.playerGrid[x][y];
				// With hints on, or after revealAnswers, a cell gets an error fill when its
				// entered letter is neither '.' nor ' ' and differs from the solution.
				if (LearnCrosswordActivity.hints || revealErrors) {
					if ((s != '.') && (playerSolution != '.')
							&& (playerSolution != ' ') && (s != playerSolution)) {

						int cellLeft = gridLeft + panX + (cellSize * x);
						int cellTop = gridTop + panY + (cellSize * y);
						int cellRight = cellLeft + cellSize;
						int cellBottom = cellTop + cellSize;

						// The cursor cell's error fill is inset by an eighth of a cell on each
						// side, so the selected-cell highlight stays visible around it; a 72 px
						// cell gets a 9 px border and a 54 px square.
						if ((x == puzzle.cursorRow)
								&& (y == puzzle.cursorCol)) {
							cellLeft += cellSize / 8;
							cellTop += cellSize / 8;
							cellRight -= cellSize / 8;
							cellBottom -= cellSize / 8;
							textPaint
									.setColor(resources
											.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.clueInputErrorCell));
							canvas.drawRect(cellLeft, cellTop, cellRight,
									cellBottom, textPaint);
						} else {
							textPaint
									.setColor(resources
											.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.clueInputErrorCell));
							canvas.drawRect(cellLeft, cellTop, cellRight,
									cellBottom, textPaint);
						}
					}
				}

				// The colour is reset after a possible error fill so the number is drawn in the
				// clue-number colour.
				textPaint
						.setColor(resources
								.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.clueNumbers));

				String num = puzzle.getCellNumber(x, y);
				if (num != null) {
					// Numbers sit 2 px right and 3 px down from the cell's top-left corner, then
					// move down by the xHeightClue offset.
					canvas.drawText(num, gridLeft + panX + (x * cellSize) + 2,
							gridTop + panY + (y * cellSize) + 3 - xHeightClue,
							textPaint);
				}
			}
		}

		//
		// Draw the user's input
		//

		textPaint
				.setColor(resources
						.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.clueInputText));

		textPaint.setTextSize(inputTextSize);

		int xHeightInput = (int) (textPaint.getFontMetrics().top + textPaint
				.getFontMetrics().bottom);
		for (int y = 0; y < puzzle.height; y++) {
			for (int x = 0; x < puzzle.width; x++) {
				char s = puzzle.playerGrid[x][y];

				// A '.' in the player grid is an empty cell and draws nothing.
				if (s != '.') {
					float[] widthArray = new float[1];
					// The glyph width centres the letter horizontally; a 40 px letter in a 72 px
					// cell starts 16 px in.
					textPaint.getTextWidths(s + "", widthArray);
					int widthSum = (int) widthArray[0];
					char solution = puzzle.solution.charAt((y * puzzle.width)
							+ x);
					char playerSolution = puzzle.playerGrid[x][y];
					if (LearnCrosswordActivity.hints || revealErrors) {
						if ((solution != '.') && (playerSolution != '.')
								&& (playerSolution != ' ')
								&& (solution != playerSolution)) {
							// Wrong letters are drawn in the error text colour, and the colour is
							// set back so later cells in the loop start from the normal input
							// colour.
							textPaint
									.setColor(resources
											.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.clueInputErrorText));
							canvas.drawText(s + "", gridLeft + panX
									+ (x * cellSize)
									+ (cellSize - widthSum) / 2, gridTop + panY
									+ (y * cellSize)
									+ (cellSize - xHeightInput) / 2, textPaint);
							textPaint
									.setColor(resources
											.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.clueInputText));
						} else {
							canvas.drawText(s + "", gridLeft + panX
									+ (x * cellSize)
									+ (cellSize - widthSum) / 2, gridTop + panY
									+ (y * cellSize)
									+ (cellSize - xHeightInput) / 2, textPaint);
						}
					} else {
						canvas.drawText(s + "", gridLeft + panX
								+ (x * cellSize) + (cellSize - widthSum) / 2,
								gridTop + panY + (y * cellSize)
										+ (cellSize - xHeightInput) / 2,
								textPaint);
					}
				}
			}
		}

		//
		// Draw the grid
		//

		textPaint
				.setColor(resources
						.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.gridEdges));

		// width + 1 vertical lines and height + 1 horizontal lines are drawn so both outer edges
		// appear; a 15-wide grid needs 16.
		for (int x = 0; x < (puzzle.width + 1); x++) {
			int startX = gridLeft + panX + (cellSize * x);
			int startY = gridTop + panY + 0;
			int stopX = startX;
			int stopY = gridTop + panY + (puzzle.height * cellSize);
			canvas.drawLine(startX, startY, stopX, stopY, textPaint);
		}

		for (int y = 0; y < (puzzle.height + 1); y++) {
			int startX = gridLeft + panX + 0;
			int startY = gridTop + panY + (cellSize * y);
			int stopX = gridLeft + panX + (puzzle.width * cellSize);
			int stopY = startY;

			canvas.drawLine(startX, startY, stopX, stopY, textPaint);
		}

		textPaint
				.setColor(resources
						.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.gridSurround));
		// The outline is drawn as a stroke, and the style is set back to FILL afterwards because
		// drawClueBubble fills text with the same Paint.
		textPaint.setStyle(Style.STROKE);
		canvas.drawRect(panX + gridLeft, panY + gridTop, panX + gridLeft
				+ gridPixels, panY + gridTop + puzzle.height * cellSize, textPaint);

		textPaint.setStyle(Style.FILL);

		//
		// Draw the clue bubble
		//

		if (touchOnGrid && !cellText.equals("0") && touch.scale == minScale
				&& touch.pinching == false) {
			drawClueBubble(canvas, textPaint, xHeightInput);
		}

	}

	/**
	 * Adds up each character's width after truncating it to an int, so the total can be a few
	 * pixels less than the float sum; the result centres text in the clue bubble.
	 */
	private int measureText(Paint paint, String str) {
		int sum = 0;
		float[] widths = new float[str.length()];

		paint.getTextWidths(str, widths);
		int len = widths.length;

		for (int i = 0; i < len; i++) {
			sum += (int) widths[i];
		}

		return sum;
	}

	/**
	 * Draws a copy of the cursor cell at twice its size near the finger, positioned from the raw
	 * screen coordinates in touch.startX/startY and then shifted by the clue panel's size.
	 */
	private void drawClueBubble(Canvas canvas, Paint textPaint,
			int xHeightInput) {

		int bubbleSize = cellSize * 2;
		// Large screens get no bubble at all.
		if (LearnApplication.isLargeScreen) {
			return;
		}
		// r scales with screen density; at 480 dpi r is about 172.8 px, so the bubble sits about
		// 259 px above the touch point.
		double r = (.36f * LearnApplication.densityDpi);

		double twoR = r * 2;

		int left = (int) (touch.startX - (bubbleSize / 2));
		int top = (int) (touch.startY - (1.5 * r) - panelMargin);

		// In landscape the bubble flips below the finger when it would leave the top of the view,
		// and it moves left by the clue panel's width. In portrait it flips when it would overlap
		// the clue panel and moves up by that panel's height.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (top < 0) {
				top = (int) (touch.startY + twoR);

			}
			left -= CrosswordActivity.clueView.getWidth();
		} else {

			if (top < CrosswordActivity.clueView.getHeight()) {
				top = (int) (touch.startY + twoR);

			}

			// This also rewrites touchCellY, the grid-relative touch position that zoomAt later
			// uses as its pan anchor.
			touchCellY = touch.startY - panY - gridTop
					- CrosswordActivity.clueView.getHeight();
			top -= CrosswordActivity.clueView.getHeight();

		}

		buttonDrawable.setBounds(left, top, left + bubbleSize, top + bubbleSize);

		buttonDrawable.draw(canvas);

		String num = puzzle.getCellNumber(puzzle.cursorRow, puzzle.cursorCol);
		if (num != null) {
			int widthNum = measureText(textPaint, num);
			// Measured at the paint's text size on entry, before the size is doubled for the
			// number.
			int xHeightClue = (int) (textPaint.getFontMetrics().top + textPaint
					.getFontMetrics().bottom);
			textPaint.setColor(resources
					.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.clueNumbers));
			textPaint.setTextSize(clueTextSize * 2);

			// The number goes near the bubble's top-left corner, a sixth of its own width in from
			// the left edge and about seven sixths of xHeightClue below the top.
			canvas.drawText(num, left + (widthNum / 6), top - (xHeightClue * 7)
					/ 6, textPaint);
		}

		// The letter is drawn at twice the grid's input size and centred in the bubble, the same
		// way onDraw centres letters in cells.
		textPaint.setTextSize(inputTextSize * 2);
		int widthSum = measureText(textPaint,
				cellText);

		textPaint.setColor(resources
				.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.strike));
		textPaint.setStyle(Style.FILL);
		textPaint
				.setColor(resources
						.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.black));

		canvas.drawText(cellText, left
				+ ((bubbleSize - widthSum) / 2), top
				+ ((bubbleSize - (xHeightInput * 2)) / 2), textPaint);
	}

	/**
	 * Returns true when the cursor cell itself has a clue, and false when the anchor was used in
	 * its place.
	 */
	private boolean highlightWord(Canvas canvas, Paint paint) {

		int boxStartX = 0, boxStartY = 0;
		boolean isSelectedAnchor = false;
		// On an unclued cell the last anchor stands in for the cursor, so a word can still be
		// found.
		if (puzzle.isCellUnclued(puzzle.cursorRow, puzzle.cursorCol)) {

			boxStartX = puzzle.anchorX;
			boxStartY = puzzle.anchorY;
			isSelectedAnchor = false;
		} else {
			boxStartX = puzzle.cursorRow;
			boxStartY = puzzle.cursorCol;
			isSelectedAnchor = true;
		}

		// True means across, which reads slot 0 of cellClueIndices; down reads slot 1.
		boolean across = puzzle.updateDirection();

		int selCluePos = puzzle.getClueIndex(across,
				boxStartX, boxStartY);

		paint.setColor(resources
				.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.clueInputSelectedRow));

		if (across) {
			// Element 2 of a clue row is the answer; its length is the number of cells to
			// highlight.
			String answer = puzzle.acrossClues[selCluePos][2];
			if (answer != null) {

				int count = answer.length();

				int wordLeft = boxStartX;

				// Walks left while cells belong to the same clue, then steps back one. For a word
				// in columns 3 to 7 with the cursor at 5, it checks 5, 4 and 3, stops at 2 and
				// starts at 3. The bounds test comes first so column -1 is never indexed.
				while (wordLeft >= 0
						&& puzzle.cellClueIndices[wordLeft][boxStartY][0] == selCluePos) {
					wordLeft--;
				}
				wordLeft++;

				int cellLeft = gridLeft + panX + 1 + (wordLeft * cellSize);
				int cellTop = gridTop + panY + 1 + (boxStartY * cellSize);
				canvas.drawRect(cellLeft, cellTop,
						cellLeft + (count * cellSize) - 1, cellTop + cellSize
								- 1, paint);
			}
		} else {
			String answer = puzzle.downClues[selCluePos][2];
			if (answer != null) {

				int count = answer.length();

				int wordTop = boxStartY;

				while (wordTop >= 0
						&& puzzle.cellClueIndices[boxStartX][wordTop][1] == selCluePos) {
					wordTop--;
				}
				wordTop++;

				// Only the down branch passes the clue number and text to the controller.
				puzzle.controller.clueNumber = puzzle.downClues[selCluePos][0];
				puzzle.controller.clueText = puzzle.downClues[selCluePos][1];

				int cellLeft = gridLeft + panX + 1 + (boxStartX * cellSize);
				int cellTop = gridTop + panY + 1 + (wordTop * cellSize);
				canvas.drawRect(cellLeft, cellTop, cellLeft + cellSize - 1,
						cellTop + (count * cellSize) - 1, paint);
			}
		}

		return isSelectedAnchor;

	}

	/**
	 * Fills the anchor cell, not the cursor cell, inset by 1 px so the grid lines stay visible
	 * over the word highlight.
	 */
	private void highlightCell(Canvas canvas, Paint paint) {

		paint.setColor(resources
				.getColor(com.fenvidex.learn.cryptic.crosswords.R.color.clueInputSelectedCell));
		int cellLeft = gridLeft + panX + (puzzle.anchorX * cellSize)
				+ 1;
		int cellTop = gridTop + panY + (puzzle.anchorY * cellSize)
				+ 1;
		canvas.drawRect(cellLeft, cellTop, cellLeft + cellSize - 1, cellTop
				+ cellSize - 1, paint);
	}

	public void setGridListener(GridListener l) {
		this.gridListener = l;
	}

	public void selectPreviousClue() {
		// After each step through the clues, the clue text is refreshed and the view pans only as
		// far as needed to show the new anchor.
		puzzle.selectPreviousClue();
		CrosswordActivity
				.setClueText(puzzle
						.getCurrentClue().text);
		keepCursorVisible();
		postInvalidate();
	}

	public void selectNextClue() {
		puzzle.selectNextClue();
		CrosswordActivity
				.setClueText(puzzle
						.getCurrentClue().text);
		keepCursorVisible();
		postInvalidate();
	}

	/**
	 * Returns true when the cursor was on a clued cell and the anchor moved to it. Any
	 * out-of-range index, such as an unset cursor of -1, is caught and returns false, with no
	 * listener call.
	 */
	public boolean selectCurrentClue() {
		// Error checking for bad state
		try {
			boolean shift = false;
			if (!puzzle.isCellUnclued(puzzle.cursorRow, puzzle.cursorCol)) {
				puzzle.anchorX = puzzle.cursorRow;
				puzzle.anchorY = puzzle.cursorCol;
				shift = true;
			}

			int clueIndex = 0;
			String heading = "";

			if (puzzle.updateDirection()) {
				clueIndex = puzzle.cellClueIndices[puzzle.cursorRow][puzzle.cursorCol][0];
				heading = puzzle.acrossClues[clueIndex][0];
				CrosswordActivity
						.setClueText(puzzle.acrossClues[clueIndex][1]);
			} else {
				clueIndex = puzzle.cellClueIndices[puzzle.cursorRow][puzzle.cursorCol][1];
				heading = puzzle.downClues[clueIndex][0];
				CrosswordActivity
						.setClueText(puzzle.downClues[clueIndex][1]);
			}

			if (gridListener != null) {
				// The listener receives the clue's index within its direction's table, its heading
				// (element 0) and the current direction.
				gridListener.onClueChanged(clueIndex, heading,
						puzzle.controller.acrossMode);
			}

			return shift;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	/**
	 * Works like selectCurrentClue but takes the direction straight from controller.acrossMode
	 * instead of updateDirection. It always moves the anchor and repositions the controller, and
	 * it never notifies the grid listener.
	 */
	public void selectCell() {
		// IF bad state, return
		if (puzzle.isCellUnclued(puzzle.cursorRow, puzzle.cursorCol)) {
			return;
		}

		if (puzzle.controller.acrossMode) {
			int clueIndex = 0;

			clueIndex = puzzle.cellClueIndices[puzzle.cursorRow][puzzle.cursorCol][0];
			CrosswordActivity
					.setClueText(puzzle.acrossClues[clueIndex][1]);
		} else {
			int clueIndex = 0;
			clueIndex = puzzle.cellClueIndices[puzzle.cursorRow][puzzle.cursorCol][1];
			CrosswordActivity
					.setClueText(puzzle.downClues[clueIndex][1]);
		}

		CrosswordActivity.puzzle.anchorX = CrosswordActivity.puzzle.cursorRow;
		CrosswordActivity.puzzle.anchorY = CrosswordActivity.puzzle.cursorCol;

		CrosswordActivity.puzzle.controller.setPosition(CrosswordActivity.puzzle.cursorRow,
				CrosswordActivity.puzzle.cursorCol);

	}

	//
	// Touch events
	//

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every touch hides revealed errors, and the view consumes every event by returning true.
		hideAnswers();
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			isPanning = false;
			// Raw screen coordinates, so movement is measured independently of panning.
			touchStartX = event.getRawX();
			touchStartY = event.getRawY();
			handleTouchDown(event);
			saveTouchState();
			postInvalidate();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts a pinch; the stored distance and midpoint let each move scale
			// relative to the previous move.
			if (event.getPointerCount() >= 2) {
				touch.pinching = true;
				touch.lastPinchDistance = pinchDistance(event);
				pinchMidpoint(pinchCenter, event);
				focusOffsetX = pinchCenter.x - panX;
				focusOffsetY = pinchCenter.y - panY;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// pointerLifted makes the rest of the gesture ignore moves until ACTION_UP clears it,
			// so the one remaining finger does not suddenly pan or reselect.
			touch.pointerLifted = true;
			touch.pinching = false;
			break;

		case MotionEvent.ACTION_MOVE: {
			boolean shouldUpdate = false;

			// Moves within 100 ms of lastTouchTime are ignored.
			if (touch.pointerLifted
					|| System.currentTimeMillis() - lastTouchTime <= 100) {
				break;
			}

			if (touch.pinching) {
				pinchMidpoint(pinchCenter, event);
				focusOffsetX = pinchCenter.x - panX - gridLeft;
				focusOffsetY = pinchCenter.y - panY - gridTop;

				float scalePrev = touch.scale;
				float oldDist = touch.lastPinchDistance;
				float dist = pinchDistance(event);
				// Ratio of the current finger distance to the previous one; 300 px to 315 px gives
				// 1.05. Changes under 1% are ignored to absorb jitter, and a zoom that would reach
				// maxScale (4) is skipped.
				float scale = dist / oldDist;
				if ((scale > 1.01f || scale < 0.99f)
						&& scalePrev * scale < maxScale) {
					zoomAt(null, scale);
					shouldUpdate = true;
				}
				touch.lastPinchDistance = dist;

			} else {
				// Travel of more than one cell from the down position counts as a move, which
				// stops ACTION_UP from toggling direction.
				if (Math.abs(touchStartX - event.getRawX()) > cellSize
						|| Math.abs(touchStartY - event.getRawY()) > cellSize)
					hasMoved = true;

				// At minimum zoom a drag re-targets the cell under the finger, so the bubble
				// follows it; when zoomed, a drag pans instead.
				if (touch.scale == minScale) {

					handleTouchDown(event);
					shouldUpdate = true;
					saveTouchState();
				} else {

					float touchPositionX = event.getRawX();
					float touchPositionY = event.getRawY();

					isPanning = true;
					// The drag is measured from the down point and added to the pan saved at that
					// moment, so rounding does not accumulate across moves.
					touch.dragX = touchPositionX - touch.startX;
					touch.dragY = touchPositionY - touch.startY;

					panX = (int) (offsetStartX + touch.dragX);
					panY = (int) (offsetStartY + touch.dragY);

					clampPan();
					shouldUpdate = true;
				}
			}

			if (shouldUpdate) {
				postInvalidate();
			}

			break;
		}
		case MotionEvent.ACTION_UP:
			if (zoomControls != null) {
				zoomControls.setVisible(true);
			}
			touchOnGrid = false;
			touch.pointerLifted = false;

			// In landscape, lifting the finger shows the keyboard when it is gone or when a soft
			// keyboard is forced.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					&& CrosswordActivity.keyboard != null
					&& (CrosswordActivity.keyboard
							.getVisibility() == View.GONE || LearnCrosswordActivity.forceSoftKeyboard)) {
				measureKeyboard(event);
			}

			if (puzzle.isCrossing()) {
				// Cycle if hasn't moved and cursor is the same
				if (!hasMoved && lastCellX == puzzle.cursorRow
						&& lastCellY == puzzle.cursorCol) {
					puzzle.controller.acrossMode = !puzzle.controller.acrossMode;
				}
				selectCurrentClue();
			}

			// Keep track of the last clicked cell
			lastCellX = puzzle.cursorRow;
			lastCellY = puzzle.cursorCol;
			isPanning = false;
			hasMoved = false;
			postInvalidate();
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Maps a raw screen touch to a grid cell and moves the cursor, anchor and controller there.
	 */
	private void handleTouchDown(MotionEvent event) {

		gridPixels = puzzle.width * cellSize;

		int left = getLeft();
		int top = getTop();
		// Unlike onDraw, gridLeft and gridTop here include the view's screen position, because raw
		// touch coordinates are absolute on screen; onDraw resets them to view coordinates on the
		// next frame.
		if ((touch.scale == minScale)
				&& (Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
			gridLeft = ((viewWidth - gridPixels) / 2 + screenLeft);
			gridTop = ((viewHeight - puzzle.height * cellSize) / 2 + screenTop);
		} else {
			gridLeft = screenLeft;
			gridTop = screenTop;
		}

		touch.startX = event.getRawX();
		touch.startY = event.getRawY();
		offsetStartX = panX;
		offsetStartY = panY;

		// Set X and Y values relative to view size && zoom factor
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the clue panel's width is subtracted to get an x relative to the grid.
			touchCellX = (touch.startX - panX - gridLeft)
					- CrosswordActivity.clueView.getWidth();
			touchCellY = touch.startY - panY - gridTop;
		} else {
			touchCellX = touch.startX - panX - gridLeft;
			touchCellY = touch.startY - panY - gridTop;
		}

		float x = event.getRawX();
		float y = event.getRawY();

		// Tapping outside the grid
		if (x < (panX + gridLeft + left) || x > (panX + gridLeft + left + gridPixels)) {
			touchOnGrid = false;
			postInvalidate();
			return;
		}

		if (y < (panY + gridTop + top - screenTop) || y > (panY + gridTop + top + puzzle.height * cellSize)) {
			touchOnGrid = false;
			postInvalidate();
			return;
		}

		touchOnGrid = true;

		// The cell index is the offset divided by the cell size, capped at the last column. With
		// 72 px cells an offset of 250 gives column 3, and anything past the edge gives width - 1;
		// negative results are raised to 0 below.
		int touchX = ((int) (touchCellX / cellSize)) < puzzle.width ? (int) (touchCellX / cellSize)
				: (puzzle.width - 1);
		int touchY = ((int) (touchCellY / cellSize)) < puzzle.height ? (int) (touchCellY / cellSize)
				: (puzzle.height - 1);

		if (touchX < 0) {
			touchX = 0;
		}
		if (touchY < 0) {
			touchY = 0;
		}

		// A touch on an unclued cell near its edge is nudged to the neighbouring cell.
		if (puzzle.isCellUnclued(touchX, touchY)) {
			touchX = adjustCellColumn(touchX, touchCellX);
			touchY = adjustCellRow(touchY, touchCellY);
		}

		if (!puzzle.isCellUnclued(touchX, touchY)) {
			puzzle.cursorRow = touchX;
			puzzle.cursorCol = touchY;
			puzzle.anchorX = touchX;
			puzzle.anchorY = touchY;
			puzzle.controller.setPosition(puzzle.cursorRow,
					puzzle.cursorCol);
		}

		// The cursor and anchor are set to the resulting cell whether or not it is clued; only a
		// clued cell also selects its clue.
		puzzle.cursorRow = touchX;
		puzzle.cursorCol = touchY;
		puzzle.anchorX = touchX;
		puzzle.anchorY = touchY;

		puzzle.controller.setPosition(puzzle.cursorRow,
				puzzle.cursorCol);

		if (!puzzle.isCellUnclued(touchX, touchY)) {
			selectCurrentClue();
		}
	}

	/**
	 * Stores the cursor cell's text for the bubble, along with the grid-relative touch offsets.
	 */
	private void saveTouchState() {
		cellText = puzzle.getCellText(puzzle.cursorRow,
				puzzle.cursorCol);
		savedOffsetX = touchCellX;
		savedOffsetY = touchCellY;
	}

	/**
	 * Uses the offset inside the cell: under a third moves to the previous column, over two thirds
	 * to the next, and the grid edges clamp. With 72 px cells, touchCellX 220 is 4 px into column
	 * 3, under 24, so the result is 2; an offset of 60, over 48, gives 4.
	 */
	private int adjustCellColumn(int currentX, float touchCellX) {
		float partialX = touchCellX % cellSize;
		if (partialX < cellSize / 3) {
			if (currentX > 0)
				return currentX - 1;
			else
				return currentX;
		} else if (partialX > (2 * cellSize) / 3) {
			if (currentX < puzzle.width - 1)
				return currentX + 1;
			else
				return currentX;
		} else {
			return currentX;
		}
	}

	/**
	 * Applies the same thirds rule vertically, bounded by the puzzle height.
	 */
	private int adjustCellRow(int currentY, float touchCellY) {
		float partialY = touchCellY % cellSize;
		if (partialY < cellSize / 3) {
			if (currentY > 0)
				return currentY - 1;
			else
				return currentY;
		} else if (partialY > (2 * cellSize) / 3) {
			if (currentY < puzzle.height - 1)
				return currentY + 1;
			else
				return currentY;
		} else {
			return currentY;
		}
	}

	/**
	 * Multiplies the scale by ratio, clamps it to [minScale, maxScale], recomputes the cell and
	 * font sizes, and moves the pan so the focus point stays under the pinch centre or last touch.
	 * Example: 1.5 at scale 3 gives 4.5, clamped to 4.
	 */
	private void zoomAt(MotionEvent event, float ratio) {
		touch.scale *= ratio;
		if (event != null) {
			focusOffsetX = event.getX() - panX;
			focusOffsetY = event.getY() - panY;
		}

		// Limit zooming levels to the designated values.
		if (touch.scale > maxScale) {
			touch.scale = maxScale;
		}

		if (touch.scale < minScale) {

			touch.scale = minScale;
		}

		cellSize = computeCellSize();
		setFontSizes(cellSize);
		if (touch.pinching) {
			panX = (int) (pinchCenter.x - focusOffsetX * ratio);
			panY = (int) (pinchCenter.y - focusOffsetY * ratio);
		} else {
			panX = (int) (touchCellX - focusOffsetX * ratio);
			panY = (int) (touchCellY - focusOffsetY * ratio);
		}

		// The most negative pan that still keeps the grid's far edge on screen; a 1080 px wide
		// view with a 2160 px grid gives -1080.
		minOffsetX = viewWidth - puzzle.width * cellSize;
		minOffsetY = viewHeight - puzzle.height * cellSize;
		clampPan();
	}

	/**
	 * Scales the same way as zoomAt, but the pan is finally replaced by centring the anchor cell.
	 */
	private void zoomAtCell(MotionEvent event, float ratio) {
		touch.scale *= ratio;
		if (event != null) {
			focusOffsetX = event.getX() - panX;
			focusOffsetY = event.getY() - panY;
		}

		// Limit zooming levels to the designated values.
		if (touch.scale > maxScale) {
			touch.scale = maxScale;
		}

		if (touch.scale < minScale) {

			touch.scale = minScale;
		}

		cellSize = computeCellSize();
		setFontSizes(cellSize);
		panX = (int) (touchCellX - focusOffsetX * touch.scale);
		panY = (int) (touchCellY - focusOffsetY * touch.scale);

		minOffsetX = viewWidth - puzzle.width * cellSize;
		minOffsetY = viewHeight - puzzle.height * cellSize;
		centerOnCursor();
	}

	/**
	 * @param w
	 *            The width of the view.
	 * @param h
	 *            The height of the view.
	 * @param oldw
	 *            The previous width of this view.
	 * @param oldh
	 *            The previous height of this view.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		CrosswordActivity.updateKeyboardState();

		int[] coords = new int[2];
		getLocationOnScreen(coords);
		// The view's screen position lets handleTouchDown convert raw touch coordinates.
		screenTop = coords[1];
		screenLeft = coords[0];
		panelMargin = 0;

		if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")
				&& !Build.MODEL.equalsIgnoreCase("KFTT")
				&& !Build.MODEL.equalsIgnoreCase("KFOT")
				&& !Build.MODEL.equalsIgnoreCase("KFJWA")) {
			if (Build.MODEL.equalsIgnoreCase("KFJWI")) {

			}
		}
		// Figure out how big we can make the grid.
		viewWidth = w;
		viewHeight = h;

		// A rezoom requested by measureKeyboard is applied once the new size is known, then
		// cleared so it runs only once.
		if (pendingRezoom) {
			zoomAtCell(null, keyboardZoomRatio);
			pendingRezoom = false;
		}

		viewBounds = new Rect(0, 0, viewWidth, viewHeight);
		// touch.bounds keeps its stored left and top and takes the new width and height.
		touch.bounds = new Rect(touch.boundsLeft, touch.boundsTop,
				viewWidth, viewHeight);
		// The cell size is recomputed for the new dimensions at the current scale.
		cellSize = computeCellSize();
		setFontSizes(cellSize);

		super.onSizeChanged(w, h, oldw, oldh);
	}

	// Shows the keyboard and returns its height; in landscape a rezoom is
	// scheduled so the grid fits above it.
	protected int measureKeyboard(MotionEvent event) {
		int kHeight = 0;
		// Forcing the soft keyboard clears the hard-keyboard flags so the soft keyboard branch is
		// taken.
		if (LearnCrosswordActivity.forceSoftKeyboard) {
			CrosswordActivity.hardKeyboard = false;
			CrosswordActivity.keyboardHidden = false;
		}

		if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (CrosswordActivity.hardKeyboard) {
				// With a hard keyboard that is hidden, nothing is shown and 0 is returned, leaving
				// keyboardDismissed unchanged.
				if (CrosswordActivity.keyboardHidden) {
					return 0;
				} else {
					CrosswordActivity.showKeyboard();
					kHeight = CrosswordActivity.keyboard.getKeyboard()
							.getHeight();
					float viewSize = getHeight();
					// A 1000 px view with a 400 px keyboard gives 1000 / 600, about 1.67;
					// onSizeChanged applies it on the next resize.
					keyboardZoomRatio = viewSize / (viewSize - kHeight);
					pendingRezoom = true;
				}
			} else {

				CrosswordActivity.showKeyboard();
				kHeight = CrosswordActivity.keyboard.getKeyboard()
						.getHeight();
				float viewSize = getHeight();
				keyboardZoomRatio = viewSize / (viewSize - kHeight);
				pendingRezoom = true;
			}
		} else {

			CrosswordActivity.showKeyboard();
			kHeight = CrosswordActivity.keyboard.getKeyboard()
					.getHeight();

		}

		// keyboardDismissed becomes true only in landscape with the keyboard visible.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& CrosswordActivity.keyboard
						.getVisibility() == View.VISIBLE) {
			CrosswordActivity.keyboardDismissed = true;
		} else {
			CrosswordActivity.keyboardDismissed = false;
		}
		return kHeight;
	}

	/**
	 * Distance between the first two pointers, so (0,0) and (3,4) give 5; returns 0 with fewer
	 * than two pointers.
	 */
	private float pinchDistance(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Leaves point unchanged when fewer than two pointers are down.
	 */
	private void pinchMidpoint(PointF point, MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return;
		}
		point.set((event.getX(0) + event.getX(1)) / 2,
				(event.getY(0) + event.getY(1)) / 2);
	}

	/** Called when one of the zoom buttons is pressed */
	@Override
	public void onZoom(boolean zoomIn) {
		// 1.5 and 2/3 are inverses, so one zoom in followed by one zoom out restores the scale
		// unless clamping intervened.
		float zoomRatio = zoomIn ? 1.5f : 2f / 3;
		zoomAt(null, zoomRatio);
		postInvalidate();
	}

	/** Called when the zoom controls visiblity changes */
	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	/**
	 * Delete and space blank the cell. Other characters are uppercased if they are letters and
	 * then entered, after which the cursor advances and may jump to the next clue.
	 */
	@Override
	public void onLetterEntered(char unicodeChar, int keyCode) {
		// Ignore if invalid state
		if (puzzle.isCellUnclued(puzzle.cursorRow,
				puzzle.cursorCol)) {
			return;
		}

		// Handle delete and space first
		if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_SPACE) {
			// Enters ' ', whereas the same keys in onKeyDown enter '.'.
			puzzle.controller.enterLetter(' ');

			// Space advances unless stationarySpace is set. Delete steps back a cell unless
			// stationaryDelete is set or the controller reports a blank neighbour before the cell;
			// across mode checks hasBlankAbove because the controller's axes are swapped.
			if (keyCode == KeyEvent.KEYCODE_SPACE) {
				if (!LearnCrosswordActivity.stationarySpace) {
					puzzle.controller.moveNext(true, false);
				}
			} else if (LearnCrosswordActivity.stationaryDelete) {
				// Filler so all three don't run if one is true
			} else if (puzzle.controller.acrossMode) {
				if (puzzle.controller.hasBlankAbove()) {
				} else {
					puzzle.controller.moveToPrevious();
				}
			} else {
				if (puzzle.controller.hasBlankLeft()) {
				} else {
					puzzle.controller.moveToPrevious();
				}
			}

			puzzle.restoreCursor();
			keepCursorVisible();

			postInvalidate();

			return;
		}

		// Remember where we were before this keypress
		boolean wasAtStart = puzzle.controller.isAtWordStart();
		boolean wasAtEndOfWord = puzzle.controller.canMoveForward();

		// Type a character
		puzzle.controller.enterLetter(Character.isLetter(unicodeChar) ? Character
				.toUpperCase(unicodeChar) : unicodeChar);

		// Read again after the letter is entered but before moveNext, so it reflects the typed
		// cell.
		boolean atEndOfWord = puzzle.controller.canMoveForward();

		// reachedEndOfWord drives both the jump rules and the clue reselection further down.
		boolean reachedEndOfWord = puzzle.controller.moveNext(false, wasAtStart);
		boolean atStart = puzzle.controller.isAtWordStart();

		// A cell that was both the start and end of its word jumps only when the cursor lands on a
		// word start. Otherwise a jump needs the word's last cell to be typed, or
		// jumpFilledCells with the word filled.
		if (LearnCrosswordActivity.jumpToNextClue) {
			if (wasAtStart && wasAtEndOfWord) {
				if (LearnCrosswordActivity.jumpFilledCells && atStart) {
					puzzle.selectNextClue();
					CrosswordActivity
							.setClueText(puzzle
									.getCurrentClue().text);
				} else {
					if (reachedEndOfWord && atStart) {
						puzzle.selectNextClue();
						CrosswordActivity
								.setClueText(puzzle
										.getCurrentClue().text);
					}
				}

			} else if (!wasAtStart
					&& ((reachedEndOfWord && atEndOfWord) || (LearnCrosswordActivity.jumpFilledCells && puzzle
							.isWordFilled(puzzle.controller.acrossMode)))) {
				if (LearnCrosswordActivity.jumpFilledCells || atEndOfWord) {
					puzzle.selectNextClue();
					CrosswordActivity
							.setClueText(puzzle
									.getCurrentClue().text);
				}
			}
		}

		hideAnswers();

		puzzle.restoreCursor();
		// The clue is reselected only when the end of the word was reached.
		if (reachedEndOfWord) {
			selectCurrentClue();
		}
		keepCursorVisible();

		// A solved puzzle fires three bursts, at once and after 1 s and 2 s, from the view's
		// centre; the Handler posts to the calling thread's looper.
		if (puzzle.isSolved()) {
			final int w = getWidth();
			final int h = getHeight();
			celebrate(w / 2, h / 2);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					celebrate(w / 2, h / 2);
				}
			}, 1000);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					celebrate(w / 2, h / 2);
				}
			}, 2000);
		}

		postInvalidate();
	}

	/**
	 * Fires four ParticleSystems, one per colour, each with 40 particles that live 3000 ms,
	 * emitted once from this view. The view's context must be a LearnCrosswordActivity, or the
	 * cast throws ClassCastException.
	 */
	public void celebrate(int w, int h) {

		LearnCrosswordActivity activity = (LearnCrosswordActivity) getContext();

		new ParticleSystem(activity, 40,
				com.fenvidex.learn.cryptic.crosswords.R.drawable.particle_blue,
				3000L).setSpeedRange(0.2f, 0.5f)

		.oneShot(this, 40);

		new ParticleSystem(activity, 40,
				com.fenvidex.learn.cryptic.crosswords.R.drawable.particle_green,
				3000L).setSpeedRange(0.2f, 0.5f)

		.oneShot(this, 40);

		new ParticleSystem(activity, 40,
				com.fenvidex.learn.cryptic.crosswords.R.drawable.particle_yellow,
				3000L).setSpeedRange(0.2f, 0.5f)

		.oneShot(this, 40);

		new ParticleSystem(activity, 40,
				com.fenvidex.learn.cryptic.crosswords.R.drawable.particle_red,
				3000L).setSpeedRange(0.2f, 0.5f)

		.oneShot(this, 40);

	}

	/**
	 * Walks the ContextWrapper chain to the first Activity, returning null if the chain has none.
	 */
	private Activity getActivity() {
		Context context = getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Delete and space skip this branch and blank the cell with '.' at the end of the method.
		if ((keyCode != KeyEvent.KEYCODE_DEL)
				&& (keyCode != KeyEvent.KEYCODE_SPACE)) {

			// The first Back press returns false so the activity handles it.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				return false;

			}

			// Keys whose display label is a letter are typed; all other keys fall through to the
			// arrow handling.
			KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

			char unicodeChar = map.getDisplayLabel(keyCode);

			if (Character.isLetter(unicodeChar)) {
				onLetterEntered(unicodeChar, keyCode);
				return true;
			}

			boolean redraw = false;
			switch (event.getKeyCode()) {
			// On a crossing cell, a perpendicular arrow first switches direction instead of
			// moving. GridController's row is the screen x, so its moveDown steps right,
			// moveRight steps down, stepUp steps left and stepLeft steps up.
			case KeyEvent.KEYCODE_DPAD_UP:
				if (puzzle.isCrossing()) {
					if (puzzle.controller.acrossMode) {
						puzzle.controller.acrossMode = !puzzle.controller.acrossMode;

						redraw = true;
					} else {
						puzzle.controller.stepLeft();
						redraw = true;
					}
				} else {
					puzzle.controller.stepLeft();
					redraw = true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (puzzle.isCrossing()) {
					if (puzzle.controller.acrossMode) {
						puzzle.controller.acrossMode = !puzzle.controller.acrossMode;
						redraw = true;
					} else {
						puzzle.controller.moveRight(false, true);
						redraw = true;
					}
				} else {
					puzzle.controller.moveRight(false, true);
					redraw = true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (puzzle.isCrossing()) {
					if (!puzzle.controller.acrossMode) {
						puzzle.controller.acrossMode = !puzzle.controller.acrossMode;
						redraw = true;
					} else {
						puzzle.controller.stepUp();
						redraw = true;
					}
				} else {
					puzzle.controller.stepUp();
					redraw = true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (puzzle.isCrossing()) {
					if (!puzzle.controller.acrossMode) {
						puzzle.controller.acrossMode = !puzzle.controller.acrossMode;
						redraw = true;
					} else {
						puzzle.controller.moveDown(false, true);
						redraw = true;
					}
				} else {
					puzzle.controller.moveDown(false, true);
					redraw = true;
				}
				break;

			}
			// After any arrow the cursor is restored and kept visible; the clue is reselected only
			// when a grid listener is set.
			if (redraw) {
				puzzle.restoreCursor();
				keepCursorVisible();
				if (gridListener != null) {
					selectCurrentClue();
				}
				postInvalidate();
				return true;
			}

			// Keys that are neither letters nor arrows go to View's default handling.
			return super.onKeyDown(keyCode, event);
		}

		// A '.' marks an empty cell in the player grid, so onDraw draws nothing there and shows no
		// error.
		puzzle.controller.enterLetter('.');

		// Same movement rules as the delete and space path of onLetterEntered.
		if (keyCode == KeyEvent.KEYCODE_SPACE) {
			if (!LearnCrosswordActivity.stationarySpace) {
				puzzle.controller.moveNext(true, false);
			}
		} else if (!LearnCrosswordActivity.stationaryDelete) {
			if (puzzle.controller.acrossMode) {
				if (puzzle.controller.hasBlankAbove()) {
				} else {
					puzzle.controller.moveToPrevious();
				}
			} else {
				if (puzzle.controller.hasBlankLeft()) {
				} else {
					puzzle.controller.moveToPrevious();
				}
			}
		}

		puzzle.restoreCursor();
		keepCursorVisible();

		postInvalidate();
		return true;
	}

	/**
	 * Multiplying the scale by 0 drops it below minScale, so it clamps to 1 and the grid returns
	 * to fit-to-view size, then centerOnCursor sets the pan. revealErrors shows error marks until
	 * the next touch or letter.
	 */
	public void revealAnswers() {
		zoomAtCell(null, 0f);

		revealErrors = true;
		postInvalidate();
	}

	public void hideAnswers() {
		// Invalidates only when the flag actually changes.
		if (revealErrors) {
			revealErrors = false;
			postInvalidate();
		}
	}

	public GridController getGrid() {
		return puzzle.controller;
	}

	/**
	 * Selects the clue with the given heading in the given direction and moves
	 * the cursor to it.
	 */
	public void selectClue(boolean across, String heading) {
		// Linear search for the first matching heading. If nothing matches, the controller is
		// unchanged, but the cursor and anchor are still reloaded from it.
		if (across) {
			for (int i = 0; i < puzzle.acrossClues.length; i++) {
				if (puzzle.acrossClues[i][0].equals(heading)) {
					puzzle.controller.selectClue(true, i);
					break;
				}
			}
		} else {
			for (int i = 0; i < puzzle.downClues.length; i++) {
				if (puzzle.downClues[i][0].equals(heading)) {
					puzzle.controller.selectClue(false, i);
					break;
				}
			}
		}

		puzzle.cursorRow = puzzle.controller.getRow();
		puzzle.cursorCol = puzzle.controller.getCol();
		puzzle.anchorX = puzzle.cursorRow;
		puzzle.anchorY = puzzle.cursorCol;
		postInvalidate();
	}

	public void scrollToCursor() {
		// Puts the anchor cell at the view's top-left; clampPan pulls it back where that would
		// show space past the grid edge.
		panX = -(puzzle.anchorX * cellSize);
		panY = -(puzzle.anchorY * cellSize);
		clampPan();
	}

	private void centerOnCursor() {
		// Example: anchorX 10, 144 px cells and a 1080 px view give -1440 + 468 = -972, then
		// clamped to [minOffsetX, 0].
		panX = -(puzzle.anchorX * cellSize) + (viewWidth - cellSize) / 2;
		panY = -(puzzle.anchorY * cellSize) + (viewHeight - cellSize) / 2;
		clampPan();
	}

	// Pans just enough to bring the selected cell back on screen
	private void keepCursorVisible() {
		// Example with 72 px cells: anchor 20 and panX -1500 put the cell at -60, off the left
		// edge, so panX becomes -1440 + 36 = -1404 and the cell shows half a cell in.
		if (panX + puzzle.anchorX * cellSize < 0) {
			panX = -(puzzle.anchorX * cellSize) + cellSize / 2;
		}
		if (panX + puzzle.anchorX * cellSize > viewWidth - cellSize) {
			panX = -(puzzle.anchorX * cellSize) + (viewWidth - cellSize)
					- cellSize / 2;
		}
		if (panY + puzzle.anchorY * cellSize < 0) {
			panY = -(puzzle.anchorY * cellSize) + cellSize / 2;
		}
		if (panY + puzzle.anchorY * cellSize > viewHeight - cellSize) {
			panY = -(puzzle.anchorY * cellSize) + (viewHeight - cellSize)
					- cellSize / 2;
		}
		clampPan();
	}

	/**
	 * Keeps the pan between minOffset and 0. When the grid is smaller than the view, minOffset is
	 * positive, so the pan is first raised to it and then capped at 0; a small grid always sits at
	 * pan 0.
	 */
	private void clampPan() {
		if (panX < minOffsetX) {
			panX = minOffsetX;
		}
		if (panX > 0) {
			panX = 0;
		}
		if (panY < minOffsetY) {
			panY = minOffsetY;
		}
		if (panY > 0) {
			panY = 0;
		}
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean onLongClick(View view) {
		return false;
	}

	/**
	 * Scale factor used when the keyboard appears; measureKeyboard sets it and onSizeChanged
	 * applies it through pendingRezoom.
	 */
	private float keyboardZoomRatio = 1;

	/**
	 * The view's on-screen position from getLocationOnScreen.
	 */
	int screenTop;
	int screenLeft;

	CrosswordPuzzle puzzle;

	// Clue
	Clue[] acrossClues;
	Clue[] downClues;

	/**
	 * Cell side in pixels for the current view size and scale; recomputed on every size change and
	 * zoom.
	 */
	int cellSize;

	protected int viewWidth;
	protected int viewHeight;

	// Panning variables
	float savedOffsetX;
	float savedOffsetY;
	/**
	 * The raw down position only decides hasMoved; offsetStart is the pan at the down event and
	 * serves as the base for dragging.
	 */
	private float touchStartX;
	private float touchStartY;
	private float offsetStartX;
	private float offsetStartY;

	private float clueTextSize;
	private float inputTextSize;

	private boolean pendingRezoom;

	// Zooming
	float minScale = 1f;
	float maxScale = 4.0f;

	// Dragging state
	TouchState touch = new TouchState(null, 0, 0, 0, 0, 0, 0,
			false, minScale);

	/**
	 * Extra lift for the clue bubble; onSizeChanged sets it to 0.
	 */
	int panelMargin;

	// Current panned position
	int panX = 0;
	int panY = 0;

	// Min panned position
	int minOffsetX;
	int minOffsetY;

	/**
	 * View coordinates after onDraw but screen coordinates after handleTouchDown.
	 */
	private int gridLeft = 0;
	private int gridTop = 0;

	PointF pinchCenter = new PointF();

	/**
	 * Touch position relative to the grid's top-left corner, in pixels.
	 */
	float touchCellX, touchCellY;
	int gridPixels;
	/**
	 * Pinch or touch point relative to the pan, held fixed while zooming.
	 */
	float focusOffsetX, focusOffsetY;

	/**
	 * Set to -99 so the first tap never matches a real cell and never toggles direction.
	 */
	int lastCellX = -99, lastCellY = -99;
	long lastTouchTime = 0;
	private boolean hasMoved = false;

	// General

	boolean isPanning = false;
	boolean touchOnGrid = false;
	/**
	 * Text of the touched cell, captured at touch time; "0" suppresses the bubble.
	 */
	String cellText = "";

	private GridListener gridListener = null;

	/**
	 * True from revealAnswers until hideAnswers.
	 */
	private boolean revealErrors = false;

	int spareIndex = 0;
	/**
	 * Background drawn behind the clue bubble.
	 */
	Drawable buttonDrawable;

	/**
	 * Null on multitouch devices.
	 */
	ZoomButtonsController zoomControls;

}
