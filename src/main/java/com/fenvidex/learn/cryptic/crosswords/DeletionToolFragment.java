/*
 * Shows the deletion step of a clue: the ingredient's input is laid out as tiles, and the user
 * taps tiles to delete letters until the result is reached. newInstance copies the input, result
 * and saved guess from the ingredient, and onCreateView loads them into AnswerView. Each touch
 * then toggles a tile, checks whether the puzzle is solved and tells the listener. getGuess,
 * getAnswer and isCorrect all read back from that AnswerView, so they need onCreateView to have
 * run first.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.Ingredient;
import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

public class DeletionToolFragment extends AnimatedAnswerFragment {

	private static final String TAG = "o";
	Ingredient ingredient;
	String input;
	String result;
	String resultGuess;
	AnswerView answerView;
	
	public static DeletionToolFragment newInstance(ProgressNode section, Ingredient ingredient, OnResultChangedListener listener) {		

		DeletionToolFragment f = new DeletionToolFragment();
		f.section = section;
		f.ingredient = ingredient;
		f.input = ingredient.getInput();
		f.result = ingredient.result;
		f.resultGuess = ingredient.getResultGuess();		
		f.listener = listener;
		f.setArguments(new Bundle());

		return f;
	}
	
	@Override
	public String getGuess() {
		return answerView.getDeleteGuess();
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);
		
		View v = inflater.inflate(R.layout.fragment_deletion_tool, container, false);
		
		if (section != null) {
						
			answerView = v.findViewById(R.id.answerTiles);
			answerView.setVisibility(View.INVISIBLE);

			if (section != null) {				
				// The same upper-cased input goes to both calls, so the saved guess is set against
				// the tiles just loaded.
				answerView.loadAnswer(getActivity(), input.toUpperCase(), result, false, true);
				answerView.setGuessAndDeletions(input.toUpperCase(), resultGuess);
				answerView.updateDeleteState();

				// Once we have the view hierarchy we can start animating
				answerView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// Removing the listener first makes the layout and reveal run
								// once, on the first layout pass, when the view has its size.
								answerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								answerView.layoutTiles();

								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										answerView.setVisibility(View.VISIBLE);
									}
								}, 50);
							}
						});
									
				TextView  hintView = v.findViewById(R.id.hintView);
				// Reads only the first indicator of the clue explanation, so that list must hold
				// at least one entry.
				hintView.setText("\"" + section.clueExplanation.explanation.indicators.get(0).indicator + "\" is a deletion indicator.\nTap the indicated letter(s) to make the deletion.");
				
				answerView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent e) {
						int selectedIndex = answerView.getTileIndexAt(e);
						
						answerView.toggleTileDeleted(selectedIndex);

						if (answerView.isSolved()) {
							// Particles show each time a touch leaves the tiles solved.
							showParticles(getActivity(), getView(), 20);
						}
												
						listener.onResultChanged();
						// Returning false leaves the event unconsumed.
						return false;
					}
				});
				
				
			}
		}
		
		return v;
	}
		

	@Override
	public boolean isCorrect() {
		return answerView.isSolved();
	}

	@Override
	public String getAnswer() {
		return answerView.getDeleteGuess();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)	{
		// Constrain the deletion tool menu.
		menu.setGroupVisible(R.id.chapter_menu, false);
		menu.setGroupVisible(R.id.clue_explanation_menu, false);
		menu.setGroupVisible(R.id.puzzle_grid_menu, false);
	}

}
