package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.util.regex.Pattern;

public class HiddenTextFragment extends AnimatedAnswerFragment {

	private static final String TAG = "r";
	/**
	 * Letters, digits, hyphens and semicolons are kept. Spaces and all other punctuation are
	 * removed, so "in g" becomes "ing".
	 */
	private static final Pattern INVALID_CHARS_PATTERN = Pattern.compile("[^a-zA-Z0-9\\-;]+");
	int offset;
	String text;
	String solution;
	AnswerView answerView;
	SeekBar slider;
	boolean guessReady = false;
	TextView selectableText;
	
	public static HiddenTextFragment newInstance(ProgressNode section, String savedGuess, String text, String solution, OnResultChangedListener listener) {		

		HiddenTextFragment f = new HiddenTextFragment();
		f.section = section;
		f.text = text;
		f.solution = solution;
		f.listener = listener;
		
		// A null or empty savedGuess gives a start away from the solution. Otherwise the slider
		// starts where that text is found, or at 0 if it is not found.
		if (savedGuess == null || savedGuess.equals("")) f.offset = f.initialOffset();
		else f.offset = f.findOffset(savedGuess);
		
		f.setArguments(new Bundle());

		return f;
	}
	
	@Override
	public String getGuess() {
		return answerView.getGuess();
	}
		
	/**
	 * The slider starts on the side away from the hidden word. If the middle of the solution lies in
	 * the first half, it starts at 90% of the slack, otherwise at 10%. For example, with text
	 * length 20, solution 6 found at 2: 2+3 < 10, so 9*14/10 = 12. findOffset matches against the
	 * upper-cased text, so solution matches only if it is upper case.
	 */
	private int initialOffset() {
		if (findOffset(solution) + solution.length()/2 < text.length()/2) return 9*(text.length() - solution.length())/10;
		else return (text.length() - solution.length())/10;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);
		
		final View v = inflater.inflate(R.layout.fragment_hidden_tool, container, false);
		
		if (section != null) {
						
			answerView = v.findViewById(R.id.answerTiles);
			
			selectableText = v.findViewById(R.id.selectableText);
						
			answerView.setVisibility(View.INVISIBLE);

			if (section != null) {
				answerView.setupTiles(getActivity(), solution, false, true, false);


				// Once we have the view hierarchy we can start animating
				answerView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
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
					
				slider = v.findViewById(R.id.slider);
				
				if (text != null) {
					// Each offset has a band of 10 slider steps, and +5 centres the thumb in its
					// band. For example, text 12 and solution 5 give slack 7, max 80, and offset 3
					// gives progress 35. An out-of-range offset falls back to the middle of the
					// text.
					slider.setMax(10*(text.length() - solution.length()+1));
					if (offset <= text.length() - solution.length()) slider.setProgress(offset*10 + 5);
					else slider.setProgress((text.length()/2)*10 + 5);
					// The result is not stored here, so guessReady stays false until the slider
					// moves.
					applySelection(offset);
				}

				slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {			
						
						offset = progress/10;
						// At full progress, progress/10 is slack+1, so it is clamped to the last
						// valid start.
						if (offset > text.length() - solution.length()) offset = text.length() - solution.length();
						
						guessReady = applySelection(offset);

						if (listener != null) {
							listener.onResultChanged();						
						}

					}
					
					
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Particles appear only when the finger lifts on a solved selection, not
						// while dragging.
						if (guessReady) {
							showParticles(getActivity(), v, 20);
						}
					}
				});
				
			}
		}
		
		return v;
	}
		
	
	/**
	 * Called whenever the "offset" for hidden text is updated.
	 * @return  true if the hidden text now ready as an answer
	 */
	private boolean applySelection(int newOffset) {
		Spannable selectableTextSpan;
		// With a clue-type example, the answer length is shown after the text, as in "(5)". The
		// highlight never reaches this suffix.
		if (section.clueTypeExample != null) {
			selectableTextSpan = new SpannableString(text + " (" + solution.length() + ")");
		}
		else {
			selectableTextSpan = new SpannableString(text);
		}						
		
		// The guess keeps spaces and punctuation so the highlight covers the raw span. It is
		// stripped only for the tiles.
		String guess = extractLetters(text, newOffset, solution.length());
		selectableTextSpan.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.selectedTextBg)), newOffset, newOffset + guess.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				
		selectableText.setText(selectableTextSpan);
				
		// Pass the hidden text, stripped of spaces and punctuation, as a candidate answer.
		answerView.setGuess(stripInvalidChars(guess).toUpperCase());
		
		return answerView.isSolved();
	}
	
	/** 
	 * Accumulate the required number of alphabetic characters from the given string, counting from <limitStart>.
	 */
	private String extractLetters(String s, int limitStart, int n) {
		
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (int i = limitStart; i < s.length(); i++) {
			Character c = s.charAt(i);
			sb = sb.append(c);
			if (Character.isLetter(c)) {
				if (++count == n) return sb.toString();
			}
		}
		return sb.toString();
	}

	private String stripInvalidChars(String str) {
		return INVALID_CHARS_PATTERN.matcher(str).replaceAll("");
	}
	
	/**
	 * Find the offset at which the given letters are hidden in the text, or 0.
	 */
	private int findOffset(String letters) {
		String upper = text.toUpperCase();
		// Tries every start that leaves at least as many characters as letters wanted. The first
		// match wins.
		for (int i = 0; i < upper.length() - (letters.length() -1); i++) {
			String hiddenText = extractLetters(upper, i, letters.length());			
			if (stripInvalidChars(hiddenText).equals(letters)) return i;
		}
		return 0;
	}
	@Override
	public boolean isCorrect() {
		return answerView.isSolved();
	}

	@Override
	public String getAnswer() {
		// Computed the same way as the guess passed to the tiles: upper-cased, then stripped.
		String hiddenAnswer = extractLetters(text.toUpperCase(), offset, solution.length());
		return stripInvalidChars(hiddenAnswer);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)	{
		// Constrain hidden answer menu.
		menu.setGroupVisible(R.id.chapter_menu, false);
		menu.setGroupVisible(R.id.clue_explanation_menu, false);
		menu.setGroupVisible(R.id.puzzle_grid_menu, false);
	}

}
