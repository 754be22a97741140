package com.fenvidex.learn.cryptic.crosswords.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout that keeps a reference to the CrosswordActivity it belongs to.
 */
public class CrosswordLayout extends LinearLayout {
	private CrosswordActivity crosswordActivity;

	/**
	 * Neither constructor sets the activity, so the field stays null until this is called.
	 */
	public void setCrosswordActivity(CrosswordActivity crosswordActivity) {
		this.crosswordActivity = crosswordActivity;
	}

	public CrosswordLayout(Context context) {
		super(context);
	}

	public CrosswordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
