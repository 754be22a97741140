package com.fenvidex.learn.cryptic.crosswords;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractGridView extends View {
	
	/**
	 * The x and y, in pixels, that a tile snaps back to (its place on the letter circle); both
	 * stay -1 until a position is stored.
	 */
	int homeX = -1;
	int homeY = -1;
	
	public AbstractGridView(Context context) {
		super(context);
	}
	
	public AbstractGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
